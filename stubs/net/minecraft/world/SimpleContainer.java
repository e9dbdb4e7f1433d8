// Stand-in for Minecraft's SimpleContainer: a fixed number of item slots with change listeners, add/remove and NBT list form.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    public final NonNullList<ItemStack> f_19147_;
    private List<ContainerListener> listeners;

    public SimpleContainer(int size) { this.size = size; this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_); }
    public SimpleContainer(ItemStack... items) { this.size = items.length; this.f_19147_ = NonNullList.m_122783_(ItemStack.f_41583_, items); }

    public void m_19164_(ContainerListener l) { if (listeners == null) listeners = new ArrayList<>(); listeners.add(l); }
    public void m_19181_(ContainerListener l) { if (listeners != null) listeners.remove(l); }

    @Override public int m_6643_() { return size; }
    @Override public boolean m_7983_() { for (ItemStack s : f_19147_) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < f_19147_.size() ? f_19147_.get(slot) : ItemStack.f_41583_; }
    @Override public ItemStack m_7407_(int slot, int count) {
        ItemStack r = ContainerHelper.m_18969_(f_19147_, slot, count);
        if (!r.m_41619_()) m_6596_();
        return r;
    }
    @Override public ItemStack m_8016_(int slot) {
        ItemStack s = f_19147_.get(slot);
        if (s.m_41619_()) return ItemStack.f_41583_;
        f_19147_.set(slot, ItemStack.f_41583_);
        return s;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        f_19147_.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }
    /**
     * Notifies from a copy of the listener list, so a listener may add or remove listeners during
     * the call; the game's version walks the list itself.
     */
    @Override public void m_6596_() { if (listeners != null) for (ContainerListener l : new ArrayList<>(listeners)) l.m_5757_(this); }
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { f_19147_.clear(); m_6596_(); }

    /** Puts a stack into matching then empty slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            ItemStack in = f_19147_.get(i);
            if (!in.m_41619_() && ItemStack.m_150942_(in, rest)) {
                int move = Math.min(rest.m_41613_(), Math.min(m_6893_(), in.m_41741_()) - in.m_41613_());
                if (move > 0) { in.m_41769_(move); rest.m_41774_(move); m_6596_(); }
            }
        }
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            if (f_19147_.get(i).m_41619_()) { f_19147_.set(i, rest.m_41777_()); rest.m_41764_(0); m_6596_(); }
        }
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }
    public void m_7797_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) { ItemStack s = ItemStack.m_41712_(list.m_128728_(i)); if (!s.m_41619_()) m_19173_(s); }
    }
    /** Takes every non-empty stack out and returns them. */
    public List<ItemStack> m_19195_() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : f_19147_) if (!s.m_41619_()) out.add(s);
        m_6211_();
        return out;
    }
    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (ItemStack s : f_19147_) if (!s.m_41619_()) list.add(s.m_41739_(new CompoundTag()));
        return list;
    }
    @Override public String toString() { return f_19147_.toString(); }
}
