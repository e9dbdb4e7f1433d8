// Stand-in for Minecraft's LecternBlockEntity: a lectern holding one book, saved with it.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds one book, saved under Book; unlike the game's lectern, it keeps no page or page count and
 * opens no menu.
 */
public class LecternBlockEntity extends BlockEntity {
    public LecternBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.LECTERN, pos, state); }
    private ItemStack book = ItemStack.f_41583_;
    public ItemStack m_59566_() { return book; }
    public boolean m_59567_() { return !book.m_41619_(); }
    public void m_59536_(ItemStack stack) { this.book = stack; m_6596_(); }
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); book = tag.m_128425_("Book", 10) ? ItemStack.m_41712_(tag.m_128469_("Book")) : ItemStack.f_41583_; }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); if (!book.m_41619_()) tag.m_128365_("Book", book.m_41739_(new CompoundTag())); }
}
