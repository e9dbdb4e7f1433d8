// Stand-in for Minecraft's ItemFrame: a hanging entity holding one item.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemFrame extends HangingEntity {
    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    private net.minecraft.world.item.ItemStack item = net.minecraft.world.item.ItemStack.f_41583_;

    public net.minecraft.world.item.ItemStack m_31822_() { return item; }
    /**
     * No add-item sound, synced data or comparator update here, unlike the game.
     */
    public void m_31805_(net.minecraft.world.item.ItemStack stack) { item = stack.m_255036_(1); }
}
