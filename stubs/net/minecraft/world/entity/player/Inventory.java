// Stand-in for Minecraft's Inventory: the player's 36 main slots, 4 armour slots and offhand, with the selected hotbar slot; its tick gives each stack its inventory tick; saved as NBT.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    public static int m_36059_() { return 9; }
    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
    public int m_36065_() { return f_35977_; }

    /** Each stack held gets its item's inventory tick: its slot within its part, selected for the selected hotbar slot. */
    public void m_36068_() {
        // Unlike Minecraft, empty stacks are ticked too, and the selected flag is set only in the
        // main part rather than for the index equal to the selected slot in every part.
        for (NonNullList<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) c.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, c == f_35974_ && i == f_35977_);
    }

    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    public int m_36030_(ItemStack stack) {
        for (int i = 0; i < f_35974_.size(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(stack, s)) return i;
        }
        return -1;
    }

    /** Adds the stack: first onto matching stacks, then into free slots; what fits is taken from the stack. */
    public boolean m_36054_(ItemStack stack) {
        // Unlike Minecraft, this gives true only when the whole stack fits; Minecraft gives true
        // when any of it fits, clears a stack that fits nowhere in instant-build mode, and tops up
        // the selected slot and the offhand first.
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41753_() && s.m_41613_() < s.m_41741_()) {
                int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        while (!stack.m_41619_()) {
            int free = m_36062_();
            if (free < 0) return false;
            int move = Math.min(stack.m_41613_(), stack.m_41741_());
            f_35974_.set(free, stack.m_255036_(move));
            stack.m_41774_(move);
        }
        return true;
    }

    public void m_36057_(ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) if (c.get(i) == stack) { c.set(i, ItemStack.f_41583_); return; }
    }
    public void removeItem(ItemStack stack) { m_36057_(stack); }

    /** Takes up to max matching items out (all with -1; none with 0, only counting) and returns how many matched. */
    public int m_36022_(java.util.function.Predicate<ItemStack> test, int max, net.minecraft.world.Container crafting) {
        // The crafting argument is ignored and the carried item is not searched, unlike Minecraft,
        // which clears or counts in both.
        int found = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (s.m_41619_() || !test.test(s)) continue;
            int take = max < 0 ? s.m_41613_() : Math.min(max - found, s.m_41613_());
            found += max == 0 ? s.m_41613_() : take;
            if (max != 0) { s.m_41774_(take); if (s.m_41619_()) m_6836_(i, ItemStack.f_41583_); if (max > 0 && found >= max) return found; }
        }
        return found;
    }

    public boolean m_36063_(ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) return true;
        return false;
    }

    /** Puts the stack back, dropping what does not fit at the player's feet. */
    public void m_150079_(ItemStack stack) {
        // Unlike Minecraft, no slot update is sent to a server player.
        if (!m_36054_(stack) && !stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }

    private NonNullList<ItemStack> compartment(int[] slot) {
        for (NonNullList<ItemStack> c : compartments) {
            if (slot[0] < c.size()) return c;
            slot[0] -= c.size();
        }
        return null;
    }

    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    @Override public boolean m_7983_() {
        for (NonNullList<ItemStack> c : compartments) for (ItemStack s : c) if (!s.m_41619_()) return false;
        return true;
    }
    @Override public ItemStack m_8020_(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> c = compartment(i);
        return c == null ? ItemStack.f_41583_ : c.get(i[0]);
    }
    @Override public ItemStack m_7407_(int slot, int count) {
        int[] i = {slot};
        NonNullList<ItemStack> c = compartment(i);
        if (c == null || c.get(i[0]).m_41619_()) return ItemStack.f_41583_;
        ItemStack taken = c.get(i[0]).m_41620_(count);
        if (c.get(i[0]).m_41619_()) c.set(i[0], ItemStack.f_41583_);
        return taken;
    }
    @Override public ItemStack m_8016_(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> c = compartment(i);
        if (c == null) return ItemStack.f_41583_;
        ItemStack old = c.get(i[0]);
        c.set(i[0], ItemStack.f_41583_);
        return old;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        int[] i = {slot};
        NonNullList<ItemStack> c = compartment(i);
        if (c != null) c.set(i[0], stack);
    }
    /**
     * Empty here; Minecraft counts each change.
     */
    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return f_35978_.m_6084_() && player.m_20280_(f_35978_) <= 64.0; }
    @Override public void m_6211_() { for (NonNullList<ItemStack> c : compartments) c.clear(); }

    public ListTag m_36026_(ListTag list) {
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (s.m_41619_()) continue;
            int id = i < 36 ? i : i < 40 ? 100 + i - 36 : 150;
            CompoundTag t = new CompoundTag();
            t.m_128344_("Slot", (byte) id);
            s.m_41739_(t);
            list.add(t);
        }
        return list;
    }

    public void m_36035_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            int id = t.m_128445_("Slot") & 255;
            ItemStack s = ItemStack.m_41712_(t);
            if (s.m_41619_()) continue;
            if (id < 36) f_35974_.set(id, s);
            else if (id >= 100 && id < 104) f_35975_.set(id - 100, s);
            else if (id == 150) f_35976_.set(0, s);
        }
    }
}
