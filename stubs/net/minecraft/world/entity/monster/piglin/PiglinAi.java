// Stand-in for Minecraft's PiglinAi: only the gold check; piglin brains are not rebuilt.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public class PiglinAi {
    /** True when any worn armour piece is made of gold. */
    public static boolean m_34808_(LivingEntity entity) {
        for (ItemStack s : entity.m_6168_()) {
            if (s.m_41720_() instanceof ArmorItem a && "gold".equals(a.m_40401_().m_6082_())) return true;
        }
        return false;
    }
}
