// Stand-in for Minecraft's ItemCombinerMenu: anvil-like menu with input slots, a result slot and the player inventory; the subclass computes the result and what taking it does.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess f_39770_;
    protected final Player f_39771_;
    protected final Container f_39769_;
    protected final ResultContainer f_39768_ = new ResultContainer();
    private final int resultSlotIndex;

    public ItemCombinerMenu(MenuType<?> type, int id, Inventory inv, ContainerLevelAccess access) {
        super(type, id);
        this.f_39770_ = access;
        this.f_39771_ = inv.f_35978_;
        ItemCombinerMenuSlotDefinition def = m_266183_();
        this.f_39769_ = new SimpleContainer(def.m_266370_()) {
            @Override public void m_6596_() { super.m_6596_(); ItemCombinerMenu.this.m_6199_(this); }
        };
        this.resultSlotIndex = def.m_266378_();
        for (ItemCombinerMenuSlotDefinition.SlotDefinition d : def.m_266283_())
            m_38897_(new Slot(f_39769_, d.f_265984_(), d.f_265928_(), d.f_266070_()) {
                @Override public boolean m_5857_(ItemStack s) { return d.f_266000_().test(s); }
            });
        ItemCombinerMenuSlotDefinition.SlotDefinition r = def.m_266430_();
        m_38897_(new Slot(f_39768_, 0, r.f_265928_(), r.f_266070_()) {
            @Override public boolean m_5857_(ItemStack s) { return false; }
            @Override public boolean m_8010_(Player p) { return ItemCombinerMenu.this.m_6560_(p, m_6657_()); }
            @Override public void m_142406_(Player p, ItemStack s) { ItemCombinerMenu.this.m_142365_(p, s); }
        });
        for (int row = 0; row < 3; row++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + row * 9 + 9, 8 + c * 18, 84 + row * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, 142));
    }

    protected abstract boolean m_6560_(Player player, boolean hasStack);
    protected abstract void m_142365_(Player player, ItemStack stack);
    protected abstract boolean m_8039_(BlockState state);
    public abstract void m_6640_();
    protected abstract ItemCombinerMenuSlotDefinition m_266183_();

    public int m_266562_() { return resultSlotIndex; }

    @Override public void m_6199_(Container container) {
        super.m_6199_(container);
        if (container == f_39769_) m_6640_();
    }
    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        f_39770_.m_39292_((level, pos) -> m_150411_(player, f_39769_));
    }
    @Override public boolean m_6875_(Player player) {
        return f_39770_.m_39299_((level, pos) -> m_8039_(level.m_8055_(pos)) && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D, true);
    }
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        int inputs = resultSlotIndex, invStart = resultSlotIndex + 1, invEnd = invStart + 36;
        // From the inventory, Minecraft moves only items the inputs accept into them and otherwise
        // moves items between main and hotbar, while this stub only tries the input slots, so
        // other items stay where they are.
        boolean moved = index < invStart ? m_38903_(stack, invStart, invEnd, index == resultSlotIndex) : m_38903_(stack, 0, inputs, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        if (stack.m_41613_() == before.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return before;
    }
}
