// Stand-in for Minecraft's ChiseledBookShelfBlockEntity: a 6-slot container saved with the block entity (no menu of its own, no item movement).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChiseledBookShelfBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(6, ItemStack.f_41583_);

    public ChiseledBookShelfBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHISELED_BOOKSHELF, pos, state); }

    @Override public int m_6643_() { return 6; }
    @Override protected NonNullList<ItemStack> m_7086_() { return items; }
    @Override protected void m_6520_(NonNullList<ItemStack> items) { this.items = items; }
    @Override protected Component m_6820_() { return Component.m_237115_("container.chiseled_bookshelf"); }
    @Override protected AbstractContainerMenu m_6555_(int id, Inventory inventory) { return null; }
    @Override public ItemStack m_7407_(int slot, int count) { return super.m_7407_(slot, count); }
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_); if (!m_59631_(tag)) ContainerHelper.m_18980_(tag, items); }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); if (!m_59634_(tag)) ContainerHelper.m_18973_(tag, items); }
}
