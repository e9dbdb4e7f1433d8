/*
 * Watches for amulets carrying an owner UUID in their tag and sends them back into the owner's
 * amulet slot through AmuletSlot.addToFreeSlot. Two paths reach it: a periodic scan of the
 * player's inventory in onPlayerTick, and an early pickup hook in onPickup. Both route through
 * tryReslot, which places an unmarked copy and leaves the original stack for the caller to remove.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.items.AmuletItem;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Returns amulets marked with their owner's UUID to the owner's amulet slot.
 *
 * Every {@value #SCAN_INTERVAL_TICKS} ticks the player's inventory is scanned:
 * a marked amulet owned by the player is moved into a free amulet slot, and
 * any other marked stack, or one that finds no free slot, loses its mark. A
 * marked amulet picked up by its owner goes straight into a free amulet slot.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class AmuletGraveCompat {

    private AmuletGraveCompat() {}

    /** NBT key holding the UUID of the amulet's owner. */
    private static final String OWNER_TAG = "GoldswandsAmuletSlotOwner";

    /** How often, in ticks, the player's inventory is scanned. */
    private static final int SCAN_INTERVAL_TICKS = 5;

    private static boolean isMarked(ItemStack stack) {
        // The tag check comes first, since a stack without a tag has no owner key to read.
        return stack.m_41782_() && stack.m_41783_().m_128403_(OWNER_TAG);
    }

    /**
     * Removes the owner mark, and the whole tag if nothing else is left in it.
     */
    private static void unmark(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        tag.m_128473_(OWNER_TAG);
        // A tag left empty is removed, so the stack matches plain amulets again.
        if (tag.m_128456_()) stack.m_41751_(null);
    }

    private static boolean isOwner(ItemStack stack, Player player) {
        // Reads the tag without a null check, so callers must confirm isMarked first.
        return stack.m_41783_().m_128342_(OWNER_TAG).equals(player.m_20148_());
    }

    /**
     * Puts an unmarked copy of the amulet into a free amulet slot.
     * Returns {@code false} if the stack is not an amulet or no slot is free.
     */
    private static boolean tryReslot(ServerPlayer player, ItemStack amulet) {
        if (!(amulet.m_41720_() instanceof AmuletItem)) return false;
        // Works on a copy, so when no slot is free the caller's stack is left untouched.
        ItemStack slotted = amulet.m_41777_();
        unmark(slotted);
        return AmuletSlot.addToFreeSlot(player, slotted);
    }

    /**
     * Moves the player's own marked amulets from the inventory into free amulet
     * slots, and strips the mark from the marked stacks that stay.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The end phase runs the scan once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player) || !player.m_6084_()) return;
        // Runs on ticks divisible by 5, e.g. tick 10 scans and tick 11 does not.
        if (player.f_19797_ % SCAN_INTERVAL_TICKS != 0) return;

        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_() || !isMarked(stack)) continue;
            if (isOwner(stack, player) && tryReslot(player, stack)) {
                // The inventory slot is cleared only after the amulet slot has taken the copy.
                inventory.m_6836_(i, ItemStack.f_41583_);
            } else {
                // Not the owner, or no free slot: the mark is dropped, so the stack stays an
                // ordinary item and is not tried again.
                unmark(stack);
            }
        }
    }

    /** Puts a marked amulet straight into the owner's amulet slot on pickup,
     *  ahead of the normal pickup into the inventory. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemEntity itemEntity = event.getItem();
        ItemStack stack = itemEntity.m_32055_();
        if (!isMarked(stack) || !isOwner(stack, player)) return;
        // Once the slot takes it, finish the pickup by hand and cancel the
        // normal one so the inventory never receives it.
        if (!tryReslot(player, stack)) return;
        // The pickup animation is played by hand, because the normal pickup is cancelled below.
        player.m_7938_(itemEntity, stack.m_41613_());
        itemEntity.m_146870_();
        // Pitch is (r1 - r2) * 1.4 + 2.0 with each r in [0, 1), so it lies between 0.6 and 3.4.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12019_, SoundSource.PLAYERS, 0.2F,
                ((player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 1.4F) + 2.0F);
        // Cancelling stops the inventory from also receiving the stack.
        event.setCanceled(true);
    }
}
