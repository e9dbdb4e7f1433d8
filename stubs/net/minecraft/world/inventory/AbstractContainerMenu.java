// Stand-in for Minecraft's AbstractContainerMenu: the slots, data slots and carried stack of an open menu; clicks (pick up, place, swap, shift-move, hotbar swap, clone, throw, collect) move stacks as in the game; drag-splitting is not done; syncTo gives the client's copy of a menu the server's changed slots, carried stack and data values, as the game's container packets do, and tells whether a slot changed.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int f_150386_ = -999;
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> type, int containerId) { this.menuType = type; this.f_38840_ = containerId; }

    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }
    public MenuType<?> getType() { return m_6772_(); }

    protected Slot m_38897_(Slot slot) { slot.f_40219_ = f_38839_.size(); f_38839_.add(slot); return slot; }
    protected DataSlot m_38895_(DataSlot slot) { dataSlots.add(slot); return slot; }
    protected void m_38884_(ContainerData data) { for (int i = 0; i < data.m_6499_(); i++) m_38895_(DataSlot.m_39403_(data, i)); }
    public Slot m_38853_(int index) { return f_38839_.get(index); }
    public NonNullList<ItemStack> m_38927_() {
        NonNullList<ItemStack> out = NonNullList.m_122779_();
        for (Slot s : f_38839_) out.add(s.m_7993_());
        return out;
    }

    /** Nothing is synced to a separate client here; data slots only refresh their changed flag. */
    public void m_38946_() { for (DataSlot d : dataSlots) d.m_39409_(); }
    public void m_6199_(Container container) { m_38946_(); }
    /** The start's container sync: the client's copy of this menu gets the slots that differ, the carried stack and the data values. */
    public boolean syncTo(AbstractContainerMenu client) {
        boolean changed = false;
        for (int i = 0; i < f_38839_.size() && i < client.f_38839_.size(); i++) {
            ItemStack here = f_38839_.get(i).m_7993_(), there = client.f_38839_.get(i).m_7993_();
            if (here.m_41613_() != there.m_41613_() || !ItemStack.m_150942_(here, there)) { client.f_38839_.get(i).m_5852_(here.m_41777_()); changed = true; }
        }
        client.carried = carried.m_41777_();
        for (int i = 0; i < dataSlots.size() && i < client.dataSlots.size(); i++) client.dataSlots.get(i).m_6422_(dataSlots.get(i).m_6501_());
        return changed;
    }
    /**
     * The game does this only for a server player, and drops the stack when that player has
     * disconnected; here any player who is alive gets it back in the inventory.
     */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            if (player.m_6084_()) player.m_150109_().m_150079_(carried);
            else player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }
    public boolean m_6366_(Player player, int id) { return false; }
    public boolean m_5882_(ItemStack stack, Slot slot) { return true; }
    public void m_38887_(int dataIndex, int value) { dataSlots.get(dataIndex).m_6422_(value); }

    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);

    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack; }

    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(block) && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D, true);
    }

    /**
     * The game removes and returns these stacks only for a server player, and drops them for a
     * dead or disconnected one; here any player's side empties the container.
     */
    protected void m_150411_(Player player, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8016_(i);
            if (s.m_41619_()) continue;
            if (player.m_6084_()) player.m_150109_().m_150079_(s);
            else player.m_36176_(s, false);
        }
    }

    /** Moves the stack into slots start..end-1: first onto matching stacks, then into the first empty slot that takes it. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_())
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack here = slot.m_7993_();
                if (here.m_41619_() || !ItemStack.m_150942_(stack, here)) continue;
                int n = Math.min(slot.m_5866_(here) - here.m_41613_(), stack.m_41613_());
                if (n <= 0) continue;
                here.m_41769_(n); stack.m_41774_(n); slot.m_6654_(); moved = true;
            }
        if (!stack.m_41619_())
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                if (!slot.m_7993_().m_41619_() || !slot.m_5857_(stack)) continue;
                slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                slot.m_6654_();
                moved = true;
                break;
            }
        return moved;
    }

    /**
     * The game wraps this click in a crash report when an exception is thrown; here exceptions
     * pass straight up.
     */
    public void m_150399_(int slotId, int button, ClickType type, Player player) { doClick(slotId, button, type, player); }
    public void clicked(int slotId, int button, ClickType type, Player player) { m_150399_(slotId, button, type, player); }

    private void doClick(int slotId, int button, ClickType type, Player player) {
        Inventory inv = player.m_150109_();
        if ((type == ClickType.PICKUP || type == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
            if (slotId == f_150386_) {
                if (!carried.m_41619_()) {
                    if (action == ClickAction.PRIMARY) { player.m_36176_(carried, true); carried = ItemStack.f_41583_; }
                    else player.m_36176_(carried.m_41620_(1), true);
                }
                return;
            }
            if (slotId < 0) return;
            Slot slot = f_38839_.get(slotId);
            if (type == ClickType.QUICK_MOVE) {
                if (!slot.m_8010_(player)) return;
                ItemStack moved = m_7648_(player, slotId);
                while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
                return;
            }
            ItemStack here = slot.m_7993_();
            if (carried.m_150926_(slot, action, player) || here.m_150932_(carried, slot, action, player, carriedAccess())) return;
            if (here.m_41619_()) {
                if (!carried.m_41619_()) carried = slot.m_150656_(carried, action == ClickAction.PRIMARY ? carried.m_41613_() : 1);
            } else if (slot.m_8010_(player)) {
                if (carried.m_41619_()) {
                    int n = action == ClickAction.PRIMARY ? here.m_41613_() : (here.m_41613_() + 1) / 2;
                    slot.m_150641_(n, Integer.MAX_VALUE, player).ifPresent(s -> { carried = s; slot.m_142406_(player, s); });
                } else if (slot.m_5857_(carried)) {
                    if (ItemStack.m_150942_(here, carried)) carried = slot.m_150656_(carried, action == ClickAction.PRIMARY ? carried.m_41613_() : 1);
                    else if (carried.m_41613_() <= slot.m_5866_(carried)) { slot.m_269060_(carried); carried = here; }
                } else if (ItemStack.m_150942_(here, carried)) {
                    Optional<ItemStack> taken = slot.m_150641_(here.m_41613_(), carried.m_41741_() - carried.m_41613_(), player);
                    taken.ifPresent(s -> { carried.m_41769_(s.m_41613_()); slot.m_142406_(player, s); });
                }
            }
            slot.m_6654_();
        } else if (type == ClickType.SWAP && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            // The game takes this branch only for buttons 0 to 8 and 40, the offhand; here any
            // inventory index the button gives is read.
            ItemStack fromInv = inv.m_8020_(button);
            ItemStack here = slot.m_7993_();
            if (fromInv.m_41619_() && here.m_41619_()) return;
            if (fromInv.m_41619_()) {
                if (slot.m_8010_(player)) { inv.m_6836_(button, here); slot.m_269060_(ItemStack.f_41583_); slot.m_142406_(player, here); }
            } else if (here.m_41619_()) {
                if (slot.m_5857_(fromInv)) {
                    int max = slot.m_5866_(fromInv);
                    if (fromInv.m_41613_() > max) slot.m_269060_(fromInv.m_41620_(max));
                    else { inv.m_6836_(button, ItemStack.f_41583_); slot.m_269060_(fromInv); }
                }
            } else if (slot.m_8010_(player) && slot.m_5857_(fromInv) && fromInv.m_41613_() <= slot.m_5866_(fromInv)) {
                // When the hotbar stack is larger than the slot takes, the game still swaps: it
                // moves in a slot-sized part and adds the old slot stack to the inventory,
                // dropping it if that fails. Here nothing happens in that case.
                inv.m_6836_(button, here); slot.m_269060_(fromInv); slot.m_142406_(player, here);
            }
        } else if (type == ClickType.CLONE && player.m_150110_().f_35937_ && carried.m_41619_() && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            if (slot.m_6657_()) carried = slot.m_7993_().m_255036_(slot.m_7993_().m_41741_());
        } else if (type == ClickType.THROW && carried.m_41619_() && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            ItemStack s = slot.m_150647_(button == 0 ? 1 : slot.m_7993_().m_41613_(), Integer.MAX_VALUE, player);
            if (!s.m_41619_()) player.m_36176_(s, true);
        } else if (type == ClickType.PICKUP_ALL && slotId >= 0) {
            Slot clickedSlot = f_38839_.get(slotId);
            if (carried.m_41619_() || clickedSlot.m_6657_() && clickedSlot.m_8010_(player)) return;
            // The game scans from the last slot backwards when the button is not 0; here the scan
            // always runs from the first slot.
            for (int pass = 0; pass < 2; pass++)
                for (Slot s : f_38839_) {
                    if (carried.m_41613_() >= carried.m_41741_()) return;
                    ItemStack st = s.m_7993_();
                    if (!s.m_6657_() || !ItemStack.m_150942_(st, carried) || !m_5882_(carried, s)) continue;
                    if (pass == 0 && st.m_41613_() == st.m_41741_()) continue;
                    ItemStack taken = s.m_150647_(st.m_41613_(), carried.m_41741_() - carried.m_41613_(), player);
                    carried.m_41769_(taken.m_41613_());
                }
        }
    }

    private SlotAccess carriedAccess() {
        return new SlotAccess() {
            @Override public ItemStack m_142196_() { return carried; }
            @Override public boolean m_142104_(ItemStack stack) { carried = stack; return true; }
        };
    }
}
