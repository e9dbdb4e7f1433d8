// Stand-in for Minecraft's ChiseledBookShelfBlockEntity: six book slots saved with the block entity; the shelf's occupied flags follow the slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds six one-item slots and sets the shelf's matching occupied flag on each take or put; unlike
 * the game's shelf, it lets any item in.
 */
public class ChiseledBookShelfBlockEntity extends BlockEntity implements Container {
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(6, ItemStack.f_41583_);

    public ChiseledBookShelfBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHISELED_BOOKSHELF, pos, state); }

    private void updateState(int slot) {
        if (f_58857_ == null || !(m_58900_().m_60734_() instanceof ChiseledBookShelfBlock)) return;
        BlockState s = m_58900_().m_61124_(ChiseledBookShelfBlock.f_260698_.get(slot), !items.get(slot).m_41619_());
        f_58857_.m_7731_(f_58858_, s, 3);
    }

    @Override public int m_6643_() { return 6; }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public ItemStack m_7407_(int slot, int count) {
        ItemStack s = items.get(slot);
        items.set(slot, ItemStack.f_41583_);
        if (!s.m_41619_()) updateState(slot);
        return s;
    }
    @Override public ItemStack m_8016_(int slot) { return m_7407_(slot, 1); }
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); updateState(slot); }
    @Override public int m_6893_() { return 1; }
    /**
     * Empty here, so changes do not mark the chunk for saving, unlike the game's shelf.
     */
    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { items.clear(); }
    /** Whether a hopper-like target has room for the stack taken from this slot. */
    public boolean canTakeItem(Container target, int slot, ItemStack stack) {
        for (int i = 0; i < target.m_6643_(); i++) {
            ItemStack s = target.m_8020_(i);
            if (s.m_41619_() || ItemStack.m_150942_(s, stack) && s.m_41613_() + stack.m_41613_() <= Math.min(target.m_6893_(), s.m_41741_())) return true;
        }
        return false;
    }
    public boolean m_271862_(Container target, int slot, ItemStack stack) { return canTakeItem(target, slot, stack); }
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); items.clear(); ContainerHelper.m_18980_(tag, items); }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); ContainerHelper.m_18976_(tag, items, true); }
}
