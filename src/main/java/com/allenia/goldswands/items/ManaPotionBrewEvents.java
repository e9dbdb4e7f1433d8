/*
 * Reads the stack taken from a brewing stand, or SHIFT_CLICK_TAKEN when the event's own stack is
 * empty, and awards the brewed_mana_potion_iii criterion of mana_alchemist only when that stack is
 * Mana Potion III.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Awards the mana alchemist advancement when a Mana Potion III is taken from a brewing stand. */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ManaPotionBrewEvents {

    /**
     * Private constructor, because only the static handler and field are used.
     */
    private ManaPotionBrewEvents() {}

    /** Stack taken by a shift-click, used when the event's own stack is already empty. */
    public static final ThreadLocal<ItemStack> SHIFT_CLICK_TAKEN = new ThreadLocal<>();

    @SubscribeEvent
    public static void onBrewed(PlayerBrewedPotionEvent event) {
        ItemStack taken = event.getStack();
        // SHIFT_CLICK_TAKEN is only read here and never set or cleared, so its contents and
        // lifetime belong to whatever fills it.
        if (taken.m_41619_() && SHIFT_CLICK_TAKEN.get() != null) {
            taken = SHIFT_CLICK_TAKEN.get();
        }
        // Any other item, including an empty stack with no fallback, ends here without awarding
        // anything.
        if (!taken.m_150930_(ModItems.MANA_POTION_III.get())) return;
        ModAdvancements.award(event.getEntity(), "mana_alchemist", "brewed_mana_potion_iii");
    }
}
