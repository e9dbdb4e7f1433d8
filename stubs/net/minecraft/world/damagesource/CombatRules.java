// Stand-in for Minecraft's CombatRules: the armour and enchantment-protection reduction formulas.
package net.minecraft.world.damagesource;

public class CombatRules {
    public static float m_19272_(float damage, float armor, float toughness) {
        float t = 2.0F + toughness / 4.0F;
        float f = Math.max(armor - damage / t, armor * 0.2F);
        f = Math.min(f, 20.0F);
        return damage * (1.0F - f / 25.0F);
    }

    /** Enchantment protection: each point (at most 20) takes 4% off. */
    public static float m_19269_(float damage, float protection) {
        float f = protection < 0.0F ? 0.0F : protection > 20.0F ? 20.0F : protection;
        return damage * (1.0F - f / 25.0F);
    }
}
