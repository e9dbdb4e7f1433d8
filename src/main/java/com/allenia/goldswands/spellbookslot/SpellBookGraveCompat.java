/*
 * Sends owner-marked tomes back to the owner's Curios slot along two server-side paths: a
 * throttled inventory scan on player ticks and a high-priority item pickup handler. Both read the
 * owner UUID from the stack's custom tag under OWNER_TAG. Both then call tryReslot, which places
 * an unmarked copy through SpellBookSlot, and each path removes the original itself only when that
 * succeeds. Nothing in this class writes the mark; it only reads it or removes it.
 */
package com.allenia.goldswands.spellbookslot;

import com.allenia.goldswands.items.TomeUtil;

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
 * Returns tomes that carry an owner mark to the owner's Curios tome slot.
 *
 *  - Marked tomes found in the owner's inventory are moved into the Curios
 *    slot if it's free; otherwise the mark is removed and the tome stays a
 *    normal item.
 *
 *  - When the owner picks up a marked tome off the ground, it goes straight
 *    into the Curios slot if it's free; otherwise the pickup proceeds
 *    normally.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SpellBookGraveCompat {

    private SpellBookGraveCompat() {}

    /** The single owner-only mark for a claimed tome. */
    private static final String OWNER_TAG = "GoldswandsSpellBookSlotOwner";

    private static boolean isMarked(ItemStack stack) {
        // The tag-presence check runs first, so m_41783_ is read only when the stack has a tag.
        return stack.m_41782_() && stack.m_41783_().m_128403_(OWNER_TAG);
    }

    private static void unmark(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        // Only the owner key is removed and other custom data stays. A tag left empty is then
        // dropped entirely, so the stack compares equal to, and can stack with, stacks that never
        // had a tag.
        tag.m_128473_(OWNER_TAG);
        // If that left no other custom data, drop the tag wholesale.
        if (tag.m_128456_()) stack.m_41751_(null);
    }

    private static boolean isOwner(ItemStack stack, Player player) {
        // Precondition: isMarked must already be true, because the tag is read here without a null
        // check; the value under OWNER_TAG is read as a UUID.
        UUID owner = stack.m_41783_().m_128342_(OWNER_TAG);
        return owner.equals(player.m_20148_());
    }

    /**
     * Try to put {@code book} into the Curios slot.
     * Returns true if it worked. Caller decides whether to clear the
     * source stack (inventory slot / ItemEntity) based on this result.
     */
    private static boolean tryReslot(ServerPlayer player, ItemStack book) {
        // An occupied slot is never replaced, so a tome already equipped always stays put.
        if (!SpellBookSlot.get(player).m_41619_()) return false;
        // Marked non-tome items never go in; the scan then unmarks them, and the pickup path
        // leaves them to vanilla pickup.
        if (!TomeUtil.isTome(book.m_41720_())) return false;  // only tomes
        // Store a clean copy with the owner mark stripped.
        ItemStack slotted = book.m_41777_();
        unmark(slotted);
        // Passes on SpellBookSlot.set's result, which is false when the entity has no usable tome
        // slot.
        return SpellBookSlot.set(player, slotted);
    }

    /**
     * Periodically scan the player's inventory for marked tomes and re-slot
     * them into the Curios slot when the player owns them and the slot is
     * free. Otherwise, unmark so the tome is a normal item.
     */
    private static final int SCAN_INTERVAL_TICKS = 5;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires in both START and END phases; only END is handled, so the scan
        // runs at most once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!player.m_6084_()) return;
        // Throttles the scan to one tick in five: at f_19797_ values 0, 5 and 10 the remainder is
        // 0 and the scan runs, while at 1 to 4 it returns.
        if ((player.f_19797_ % SCAN_INTERVAL_TICKS) != 0) return;

        Inventory inv = player.m_150109_();
        // Reads every slot index that m_6643_ reports, so a moved tome's slot can be cleared by
        // that same index.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_() || !isMarked(stack)) continue;
            // Owner with a free slot: move it there. Anyone else, or a full
            // slot: drop the mark so it's a normal item.
            if (isOwner(stack, player) && tryReslot(player, stack)) {
                // The slot is cleared only after the copy sits in the Curios slot, so the tome is
                // moved, not duplicated.
                inv.m_6836_(i, ItemStack.f_41583_);
            } else {
                // Unmarking in place means later scans skip this stack; a non-owner holding a
                // marked tome therefore strips the mark for good.
                unmark(stack);
            }
        }
    }

    /**
     * When the owner picks up a marked tome, put it straight into the
     * Curios slot if it's free.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPickup(EntityItemPickupEvent event) {
        // Non-server players fall through to the normal pickup.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        net.minecraft.world.entity.item.ItemEntity itemEntity = event.getItem();
        ItemStack stack = itemEntity.m_32055_();
        // Each of these guards returns without cancelling, so vanilla pickup still runs for
        // unmarked tomes, other players' tomes, or tomes that can't be placed.
        if (!isMarked(stack)) return;
        if (!isOwner(stack, player)) return;
        // Past this point the slot holds a copy, so the ground entity must be removed below to
        // avoid a duplicate.
        if (!tryReslot(player, stack)) return;

        // Consume the whole stack: fire take notification, discard entity,
        // and cancel vanilla pickup flow so the Curios slot is the only home.
        player.m_7938_(itemEntity, stack.m_41613_());
        // Discarding the entity removes the ground original now that the slot holds its own copy.
        itemEntity.m_146870_();
        // Plays a sound at the player's position. The pitch is 2.0 plus 1.4 times the difference
        // of two m_188501_ draws, so draws of 0.7 and 0.2 give 0.5 × 1.4 + 2.0 = 2.7.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            net.minecraft.sounds.SoundEvents.f_12019_,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.2f,
            ((player.m_217043_().m_188501_() - player.m_217043_().m_188501_()) * 1.4f + 2.0f));
        // Cancelling keeps the vanilla handler from also adding the stack; HIGH priority lets this
        // run before handlers at normal priority.
        event.setCanceled(true);
    }

}
