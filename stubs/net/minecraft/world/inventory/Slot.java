// Stand-in for Minecraft's Slot: one container slot shown in a menu at (x, y), with placing/taking rules.
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container f_40218_;
    public int f_40219_;
    public final int f_40220_, f_40221_;

    public Slot(Container container, int slot, int x, int y) { this.f_40218_ = container; this.slot = slot; this.f_40220_ = x; this.f_40221_ = y; }

    public void m_40234_(ItemStack oldStack, ItemStack newStack) {
        int n = newStack.m_41613_() - oldStack.m_41613_();
        if (n > 0) m_7169_(newStack, n);
    }
    protected void m_7169_(ItemStack stack, int amount) { }

    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }
    public boolean m_5857_(ItemStack stack) { return true; }
    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }
    public ItemStack getItem() { return m_7993_(); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    /**
     * Goes straight to set, where Minecraft's setByPlayer first routes through a two-argument form
     * that also gets the current item.
     */
    public void m_269060_(ItemStack stack) { m_5852_(stack); }
    public void m_5852_(ItemStack stack) { f_40218_.m_6836_(slot, stack); m_6654_(); }
    public void set(ItemStack stack) { m_5852_(stack); }
    public void m_6654_() { f_40218_.m_6596_(); }
    public int m_6641_() { return f_40218_.m_6893_(); }
    public int m_5866_(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }
    public ItemStack m_6201_(int amount) { return f_40218_.m_7407_(slot, amount); }
    public boolean m_8010_(Player player) { return true; }
    public boolean m_6659_() { return true; }
    public int m_150661_() { return slot; }
    public boolean m_150651_(Player player) { return m_8010_(player) && m_5857_(m_7993_()); }

    public Optional<ItemStack> m_150641_(int count, int limit, Player player) {
        if (!m_8010_(player) || !m_150651_(player) && limit < m_7993_().m_41613_()) return Optional.empty();
        count = Math.min(count, limit);
        ItemStack taken = m_6201_(count);
        if (taken.m_41619_()) return Optional.empty();
        // Clears with a plain set, where Minecraft calls setByPlayer with the taken stack as the
        // old item.
        if (m_7993_().m_41619_()) m_5852_(ItemStack.f_41583_);
        return Optional.of(taken);
    }
    public ItemStack m_150647_(int count, int limit, Player player) {
        Optional<ItemStack> taken = m_150641_(count, limit, player);
        taken.ifPresent(s -> m_142406_(player, s));
        return taken.orElse(ItemStack.f_41583_);
    }
    public ItemStack m_150659_(ItemStack stack) { return m_150656_(stack, stack.m_41613_()); }
    public ItemStack m_150656_(ItemStack stack, int count) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack here = m_7993_();
        int n = Math.min(Math.min(count, stack.m_41613_()), m_5866_(stack) - here.m_41613_());
        if (n <= 0) return stack;
        if (here.m_41619_()) m_5852_(stack.m_41620_(n));
        else if (ItemStack.m_150942_(here, stack)) { stack.m_41774_(n); here.m_41769_(n); m_5852_(here); }
        return stack;
    }
}
