// Stand-in for Minecraft's CreativeModeTab: title, icon and the display-items generator; building the contents runs the generator and Forge's contents event into a list (no screen).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryManager;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    public final List<ResourceLocation> tabsBefore, tabsAfter;
    private final List<ItemStack> displayItems = new ArrayList<>();
    private ItemStack iconItemStack;

    protected CreativeModeTab(Builder b) {
        this.displayName = b.displayName; this.iconGenerator = b.iconGenerator; this.displayItemsGenerator = b.displayItemsGenerator;
        this.tabsBefore = List.copyOf(b.tabsBefore); this.tabsAfter = List.copyOf(b.tabsAfter);
    }

    public static Builder builder() { return new Builder(); }

    public Component m_40786_() { return displayName; }
    public Component getDisplayName() { return m_40786_(); }
    public ItemStack m_40787_() { if (iconItemStack == null) iconItemStack = iconGenerator.get(); return iconItemStack; }
    public Collection<ItemStack> m_261235_() { return displayItems; }

    /** Runs the display-items generator, then Forge's BuildCreativeModeTabContentsEvent on the mod bus, keeping the tab's stacks in order. */
    public void m_269498_(ItemDisplayParameters params) {
        MutableHashedLinkedMap<ItemStack, TabVisibility> entries = new MutableHashedLinkedMap<>(BuildCreativeModeTabContentsEvent.STACK_STRATEGY);
        displayItemsGenerator.m_257865_(params, (stack, visibility) -> {
            if (stack.m_41613_() != 1) throw new IllegalArgumentException("Stack size must be exactly 1");
            entries.put(stack, visibility);
        });
        ResourceKey<CreativeModeTab> key = RegistryManager.ACTIVE.getRegistry(Registries.f_279569_).getResourceKey(this).orElse(null);
        FMLJavaModLoadingContext.get().postModEvent(new BuildCreativeModeTabContentsEvent(this, key, entries, params.f_268429_()));
        // The game also fills a separate search-tab list from SEARCH_TAB_ONLY and both-tab
        // entries. While adding, it also skips items its feature flags disable and throws on a
        // stack added twice. This stub keeps only the parent-tab list and makes neither check.
        displayItems.clear();
        for (var e : entries) if (e.getValue() != TabVisibility.SEARCH_TAB_ONLY) displayItems.add(e.getKey());
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    public record ItemDisplayParameters(FeatureFlagSet f_268709_, boolean f_268429_, net.minecraft.core.HolderLookup.Provider f_268485_) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters params, Output output);
    }

    public interface Output {
        void m_246267_(ItemStack stack, TabVisibility visibility);
        default void m_246342_(ItemStack stack) { m_246267_(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void m_245282_(ItemLike item, TabVisibility visibility) { m_246267_(new ItemStack(item), visibility); }
        default void m_246326_(ItemLike item) { m_246267_(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void m_246601_(Collection<ItemStack> stacks) { stacks.forEach(this::m_246342_); }
        default void accept(ItemStack stack) { m_246342_(stack); }
        default void accept(ItemLike item) { m_246326_(item); }
        default void acceptAll(Collection<ItemStack> stacks) { m_246601_(stacks); }
    }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (p, o) -> { };
        private final List<ResourceLocation> tabsBefore = new ArrayList<>(), tabsAfter = new ArrayList<>();

        public Builder m_257941_(Component title) { displayName = title; return this; }
        public Builder title(Component title) { return m_257941_(title); }
        public Builder m_257737_(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }
        public Builder icon(Supplier<ItemStack> icon) { return m_257737_(icon); }
        public Builder m_257501_(DisplayItemsGenerator g) { displayItemsGenerator = g; return this; }
        public Builder displayItems(DisplayItemsGenerator g) { return m_257501_(g); }
        @SafeVarargs public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) { for (ResourceKey<CreativeModeTab> t : tabs) tabsBefore.add(t.m_135782_()); return this; }
        @SafeVarargs public final Builder withTabsAfter(ResourceKey<CreativeModeTab>... tabs) { for (ResourceKey<CreativeModeTab> t : tabs) tabsAfter.add(t.m_135782_()); return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
        public CreativeModeTab build() { return m_257652_(); }
    }
}
