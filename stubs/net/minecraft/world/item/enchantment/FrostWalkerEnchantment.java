// Stand-in for Minecraft's FrostWalkerEnchantment: Frost Walker's category, level range and compatibility; walking freezes still water below into frosted ice (which does not melt here).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public class FrostWalkerEnchantment extends Enchantment {
    public FrostWalkerEnchantment(Rarity rarity, EquipmentSlot... slots) { super(rarity, EnchantmentCategory.ARMOR_FEET, slots); }

    @Override public int m_6586_() { return 2; }
    @Override protected boolean m_5975_(Enchantment other) { return super.m_5975_(other) && other != Enchantments.f_44973_; }
    @Override public boolean m_6591_() { return true; }

    /** Turns still water one block below, within min(16, 2 + level) blocks and under air, into frosted ice. */
    public static void m_45018_(LivingEntity entity, Level level, BlockPos pos, int enchLevel) {
        if (!entity.m_20096_()) return;
        int r = Math.min(16, 2 + enchLevel);
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-r, -1, -r), pos.m_7918_(r, -1, r))) {
            double dx = p.m_123341_() + 0.5D - entity.m_20185_(), dz = p.m_123343_() + 0.5D - entity.m_20189_();
            if (dx * dx + dz * dz > r * r || !level.m_8055_(p.m_7494_()).m_60795_()) continue;
            if (level.m_8055_(p).m_60713_(Blocks.f_49990_) && level.m_6425_(p).m_76170_() && level.m_6425_(p).m_76152_() == Fluids.f_76193_)
                level.m_46597_(p.m_7949_(), Blocks.f_50449_.m_49966_());
        }
    }
}
