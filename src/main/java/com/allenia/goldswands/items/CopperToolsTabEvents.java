/*
 * Listens on the mod event bus while creative tabs are built and inserts the copper tools into two
 * vanilla tabs, each placed right after a chosen vanilla item. Tabs other than these two are left
 * untouched.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "goldswands",
        bus = Mod.EventBusSubscriber.Bus.MOD
)
public final class CopperToolsTabEvents {
    /**
     * Holds only a static handler and is never instantiated.
     */
    private CopperToolsTabEvents() {}

    @SubscribeEvent
    public static void onBuildContents(BuildCreativeModeTabContentsEvent event) {
        // Every inserted entry uses the same visibility, so it appears both in the tab and in
        // search.
        final CreativeModeTab.TabVisibility vis =
                CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS;
        MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries =
                event.getEntries();

        // Each insertion anchors on the item placed just before it, which keeps the four tools in
        // a chain right after the vanilla anchor: shovel, pickaxe, axe, hoe.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            entries.putAfter(new ItemStack(Items.f_42429_),
                    new ItemStack(ModItems.COPPER_SHOVEL.get()), vis);
            entries.putAfter(new ItemStack(ModItems.COPPER_SHOVEL.get()),
                    new ItemStack(ModItems.COPPER_PICKAXE.get()), vis);
            entries.putAfter(new ItemStack(ModItems.COPPER_PICKAXE.get()),
                    new ItemStack(ModItems.COPPER_AXE.get()), vis);
            entries.putAfter(new ItemStack(ModItems.COPPER_AXE.get()),
                    new ItemStack(ModItems.COPPER_HOE.get()), vis);
        }

        else if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            // Here the sword and the axe each follow their own vanilla item, so the copper axe
            // shows up in both tabs.
            entries.putAfter(new ItemStack(Items.f_42425_),
                    new ItemStack(ModItems.COPPER_SWORD.get()), vis);
            entries.putAfter(new ItemStack(Items.f_42428_),
                    new ItemStack(ModItems.COPPER_AXE.get()), vis);
        }
    }
}
