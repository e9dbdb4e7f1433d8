// Stand-in for Minecraft's DamageEnchantment: the vanilla Sharpness/Smite/Bane of Arthropods enchantment's category, level range, compatibility (the three exclude each other) and damage bonus (Sharpness on all, Smite on undead, Bane on arthropods).
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

public class DamageEnchantment extends Enchantment {
    public final int f_44621_;

    public DamageEnchantment(Rarity rarity, int type, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.WEAPON, slots); this.f_44621_ = type; }

    @Override public int m_6586_() { return 5; }
    @Override protected boolean m_5975_(Enchantment other) { return !(other instanceof DamageEnchantment); }
    @Override public float m_7335_(int level, net.minecraft.world.entity.MobType type) {
        if (f_44621_ == 0) return 1.0F + Math.max(0, level - 1) * 0.5F;
        if (f_44621_ == 1 && type == net.minecraft.world.entity.MobType.f_21641_) return level * 2.5F;
        return f_44621_ == 2 && type == net.minecraft.world.entity.MobType.f_21642_ ? level * 2.5F : 0.0F;
    }
}
