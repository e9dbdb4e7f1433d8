/*
 * Guards containers with a per-player lock stored in each block entity's persistent data under
 * LOCK_TAG. A right click with the TransmutationWandItem toggles the caller's lock, and setLock
 * writes both halves of a double chest. lockOwner reads either half, so one locked half protects
 * the pair. Anyone else's right click is canceled on the server with a red message and a sound. A
 * sneaking wand click is stopped for non-owners unless they pass the permission check.
 */
package com.allenia.goldswands.items;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class ChestLockEvents {
    private static final String LOCK_TAG = "GoldswandsChestLockOwner";

    private ChestLockEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        // Any container can be locked, not just chests.
        if (!(level.m_7702_(pos) instanceof Container)) {
            return;
        }

        Player player = event.getEntity();
        // Only the held item's type matters here. The sender's own identity is compared against
        // the stored owner in each branch below.
        boolean wand = event.getItemStack().m_41720_() instanceof TransmutationWandItem;

        // Sneaking with the wand: a container locked by someone else is blocked with a message,
        // unless the player is an operator; otherwise the event passes through.
        if (wand && player.m_6144_()) {
            UUID owner = lockOwner(level, pos, state);
            // Blocking needs a lock that belongs to someone else and a player below permission
            // level 2. In every other case the method returns without canceling, so normal
            // handling continues.
            if (owner != null && !owner.equals(player.m_20148_()) && !player.m_20310_(2)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                if (!level.f_46443_) {
                    player.m_5661_(lockedByOther(state), true);
                }
            }
            return;
        }

        // Regular wand + container is locking logic.
        if (wand) {
            // The click is canceled on both sides, so neither the container nor the wand's own use
            // runs. Only the server then changes lock data.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (level.f_46443_) {
                return;
            }
            UUID owner = lockOwner(level, pos, state);
            // A foreign lock is never removed on this path, whatever the player's permissions.
            if (owner != null && !owner.equals(player.m_20148_())) {
                player.m_5661_(lockedByOther(state), true);
                return;
            }
            // This is the toggle. No owner means lock to this player, and the player's own lock
            // means clear it, because a foreign owner has already returned above.
            boolean lock = owner == null;
            setLock(level, pos, lock ? player.m_20148_() : null);
            // A double chest is two containers, keep both halves in sync.
            BlockPos other = otherHalf(pos, state);
            if (other != null) {
                setLock(level, other, lock ? player.m_20148_() : null);
            }
            player.m_5661_(state.m_60734_().m_49954_().m_6881_()
                    .m_130946_(lock ? " locked." : " unlocked.")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            level.m_5594_(null, pos,
                    lock ? SoundEvents.f_11748_ : SoundEvents.f_12012_,
                    SoundSource.BLOCKS, 1f, 1.2f);
            return;
        }

        // Only the server decides whether a plain click is refused. The client returns here
        // without canceling.
        if (level.f_46443_) {
            return;
        }
        UUID owner = lockOwner(level, pos, state);
        if (owner == null || owner.equals(player.m_20148_())) {
            return;
        }

        // Secondary use with an item in hand passes through, so the item can be used against the block.
        if (player.m_36341_() && !event.getItemStack().m_41619_()) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        player.m_5661_(Component.m_237113_("This ")
                .m_7220_(state.m_60734_().m_49954_())
                .m_130946_(" is locked.")
                .m_130940_(ChatFormatting.RED), true);
        level.m_5594_(null, pos, SoundEvents.f_11748_, SoundSource.BLOCKS, 1f, 1f);
    }

    private static Component lockedByOther(BlockState state) {
        return Component.m_237113_("This ")
                .m_7220_(state.m_60734_().m_49954_())
                .m_130946_(" is locked by another player.")
                .m_130940_(ChatFormatting.RED);
    }

    @Nullable
    public static UUID lockOwner(Level level, BlockPos pos, BlockState state) {
        UUID owner = readLock(level, pos);
        if (owner != null) {
            return owner;
        }
        BlockPos other = otherHalf(pos, state);
        // Example: if only the left half of a double chest holds the tag, the right half still
        // reports that owner, because the second read looks at its neighbor.
        return other == null ? null : readLock(level, other);
    }

    @Nullable
    private static BlockPos otherHalf(BlockPos pos, BlockState state) {
        // Blocks without the chest type property, and single chests, have no partner.
        if (!state.m_61138_(ChestBlock.f_51479_)
                || state.m_61143_(ChestBlock.f_51479_) == net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
            return null;
        }
        return pos.m_121945_(ChestBlock.m_51584_(state));
    }

    @Nullable
    private static UUID readLock(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) {
            return null;
        }
        CompoundTag data = be.getPersistentData();
        // A missing tag reads as unlocked.
        return data.m_128403_(LOCK_TAG) ? data.m_128342_(LOCK_TAG) : null;
    }

    private static void setLock(Level level, BlockPos pos, @Nullable UUID owner) {
        BlockEntity be = level.m_7702_(pos);
        if (be == null) {
            return;
        }
        if (owner == null) {
            be.getPersistentData().m_128473_(LOCK_TAG);
        } else {
            be.getPersistentData().m_128362_(LOCK_TAG, owner);
        }
        // The block entity is marked changed after either the write or the removal.
        be.m_6596_();
    }
}
