// Stand-in for Minecraft's CombatRules: the armour reduction formula.
package net.minecraft.world.damagesource;

public class CombatRules {
    public static float m_19272_(float damage, float armor, float toughness) {
        float t = 2.0F + toughness / 4.0F;
        float f = Math.max(armor - damage / t, armor * 0.2F);
        f = Math.min(f, 20.0F);
        return damage * (1.0F - f / 25.0F);
    }
}
