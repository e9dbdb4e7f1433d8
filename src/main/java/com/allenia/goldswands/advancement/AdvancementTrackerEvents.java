/*
 * Scans each server player's inventory on a fixed tick cadence and awards three goldswands
 * advancements from what it finds. onPlayerTick gates on the tick phase, the player type and the
 * cadence, then passes every stack that is not skipped through all three checks in turn. The
 * checks share no state: each reads only the stack it is given and calls ModAdvancements.award
 * when its threshold is met.
 */
package com.allenia.goldswands.advancement;

import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.BagOfHoldingItem;
import com.allenia.goldswands.items.ClericTomeItem;
import com.allenia.goldswands.items.ConquerorTomeItem;
import com.allenia.goldswands.items.DracosianTomeItem;
import com.allenia.goldswands.items.ElementalForeignSpells;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.HermitTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.PillagerTomeItem;
import com.allenia.goldswands.items.SculkTomeItem;
import com.allenia.goldswands.items.VoidTomeItem;

import java.util.Map;

import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Polls player inventories for advancement-tracking conditions on a slow tick cadence:
 * a full spell tome, a vanilla enchantment at level five or higher, and a bag of holding
 * holding at least {@value #BAG_TARGET} items.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class AdvancementTrackerEvents {

    private static final int SCAN_INTERVAL_TICKS = 40; // 2 seconds at 20 TPS
    /**
     * Total that BagOfHoldingItem.totalItemCount must report for the bag check to pass; 998 fails
     * and 999 passes.
     */
    private static final int BAG_TARGET = 999;
    /**
     * Minimum level of a single vanilla enchantment; level 4 is skipped, and 5 or more qualifies.
     */
    private static final int ENCHANT_TARGET = 5;
    private static final String TOME_SPELLS_TAG = "LearnedSpells";

    private AdvancementTrackerEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each qualifying tick runs the scan once rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side players fail this pattern match, so scans and awards happen only for server
        // players.
        if (!(event.player instanceof ServerPlayer player)) return;
        // Continues only when the value from m_46467_ is an exact multiple of 40, for example 80
        // or 120 but not 81.
        if (player.m_9236_().m_46467_() % SCAN_INTERVAL_TICKS != 0) return;

        // Single pass over the inventory; each item runs every check.
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            checkTomeFull(player, stack);
            checkLevelFiveEnchant(player, stack);
            checkBagOfHolding(player, stack);
        }
    }

    private static void checkTomeFull(ServerPlayer player, ItemStack stack) {
        int maxSpells = maxSpellsFor(stack.m_41720_());
        // Non-tome items get 0 and exit here, and the m_41782_ guard runs before m_41783_ is read.
        if (maxSpells <= 0 || !stack.m_41782_()) return;
        // 8 is the NBT string tag type
        ListTag spells = stack.m_41783_().m_128437_(TOME_SPELLS_TAG, 8);
        // The check uses >=, so a list holding 15 or more entries counts as full.
        if (spells.size() >= maxSpells) {
            ModAdvancements.award(player, "no_room_in_the_margins", "filled");
        }
    }

    /**
     * Returns the capacity used by checkTomeFull: 15 for each listed tome class or any item
     * ElementalForeignSpells.isElementalTome accepts, and 0 otherwise. Every branch yields the
     * same value, so their order does not change the result.
     */
    private static int maxSpellsFor(Item item) {
        if (item instanceof GamblerTomeItem)  return 15;
        if (item instanceof ApprenticeTomeItem)   return 15;
        if (item instanceof SculkTomeItem)    return 15;
        if (item instanceof PillagerTomeItem) return 15;
        if (item instanceof AcidTomeItem)     return 15;
        if (item instanceof HermitTomeItem)   return 15;
        if (item instanceof ClericTomeItem)   return 15;
        if (item instanceof ConquerorTomeItem) return 15;
        if (item instanceof VoidTomeItem)     return 15;
        if (item instanceof DracosianTomeItem) return 15;
        if (ElementalForeignSpells.isElementalTome(item)) return 15;
        return 0;
    }

    private static void checkLevelFiveEnchant(ServerPlayer player, ItemStack stack) {
        // Only enchantments in the vanilla "minecraft" namespace count.
        Map<Enchantment, Integer> enchants =
            EnchantmentHelper.m_44831_(stack);
        // The first entry that passes all three filters awards and returns, so a stack with
        // several qualifying enchantments still triggers one award per scan.
        for (var entry : enchants.entrySet()) {
            if (entry.getValue() < ENCHANT_TARGET) continue;
            ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(entry.getKey());
            // Enchantments with no registry key are skipped before their namespace is read.
            if (id == null) continue;
            if (!"minecraft".equals(id.m_135827_())) continue;
            ModAdvancements.award(player, "beyond_the_cap", "got_level_five");
            return;
        }
    }

    private static void checkBagOfHolding(ServerPlayer player, ItemStack stack) {
        // Compares against the registered bag item by identity, so only that exact item instance
        // passes.
        if (stack.m_41720_() != ModItems.BAG_OF_HOLDING.get()) return;
        // Stacks that fail m_41782_ are skipped before totalItemCount reads their contents.
        if (!stack.m_41782_()) return;
        if (BagOfHoldingItem.totalItemCount(stack) >= BAG_TARGET) {
            ModAdvancements.award(player, "everything_and_the_sink", "stuffed_full");
        }
    }

}
