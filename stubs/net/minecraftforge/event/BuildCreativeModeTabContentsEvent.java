// Stand-in for Forge's BuildCreativeModeTabContentsEvent: the entries of a creative tab being built, editable in order (mod bus).
package net.minecraftforge.event;

import it.unimi.dsi.fastutil.Hash;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    /** Stacks are equal entries when they have the same item and tag. */
    public static final Hash.Strategy<ItemStack> STACK_STRATEGY = new Hash.Strategy<>() {
        @Override
        public int hashCode(ItemStack s) { return s == null ? 0 : System.identityHashCode(s.m_41720_()); }

        @Override
        public boolean equals(ItemStack a, ItemStack b) { return a == b || a != null && b != null && ItemStack.m_150942_(a, b); }
    };

    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final boolean hasPermissions;
    private final MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries, boolean hasPermissions) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.entries = entries;
        this.hasPermissions = hasPermissions;
    }

    public CreativeModeTab getTab() { return tab; }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public boolean hasPermissions() { return hasPermissions; }

    public MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> getEntries() { return entries; }

    @Override
    public void m_246267_(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (stack.m_41613_() != 1) throw new IllegalArgumentException("The stack count must be 1");
        entries.put(stack, visibility);
    }
}
