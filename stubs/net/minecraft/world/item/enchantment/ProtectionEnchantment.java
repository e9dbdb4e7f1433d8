// Stand-in for Minecraft's ProtectionEnchantment: the five protection kinds with their damage reduction per level.
package net.minecraft.world.item.enchantment;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;

public class ProtectionEnchantment extends Enchantment {
    public final Type f_45124_;

    public ProtectionEnchantment(Rarity rarity, Type type, EquipmentSlot... slots) {
        super(rarity, type == Type.FALL ? EnchantmentCategory.ARMOR_FEET : EnchantmentCategory.ARMOR, slots);
        this.f_45124_ = type;
    }

    @Override public int m_6586_() { return 4; }
    /**
     * Unlike the game, a damage source that bypasses invulnerability is not zeroed first, and FALL
     * matches the message id "fall" rather than the fall damage tag.
     */
    @Override public int m_7205_(int level, DamageSource source) {
        return switch (f_45124_) {
            case ALL -> level;
            case FIRE -> source.m_269533_(DamageTypeTags.f_268745_) ? level * 2 : 0;
            case FALL -> "fall".equals(source.m_19385_()) ? level * 3 : 0;
            case EXPLOSION -> source.m_269533_(DamageTypeTags.f_268415_) ? level * 2 : 0;
            case PROJECTILE -> source.m_269533_(DamageTypeTags.f_268524_) ? level * 2 : 0;
        };
    }
    @Override protected boolean m_5975_(Enchantment other) {
        if (other instanceof ProtectionEnchantment p) return f_45124_ != p.f_45124_ && (f_45124_ == Type.FALL || p.f_45124_ == Type.FALL);
        return super.m_5975_(other);
    }

    public enum Type { ALL, FIRE, FALL, EXPLOSION, PROJECTILE }
}
