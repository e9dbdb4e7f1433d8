/*
 * Holds slot machine payouts in a shared static queue and delivers each one on the first server
 * tick at or after its due time. schedule adds an entry that keeps the winner's UUID, not the
 * Player object. The tick handler walks the queue once per tick and hands due entries to deliver,
 * which then drops them. deliver either plays a consolation sound or spawns the prizes as item
 * drops that only the winner can pick up. It also plays effects and awards jackpot advancements
 * when the winner is still in that level.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Delivers a Mana Slot Machine's prizes (see {@link SlotMachineRewards}) at a
 * scheduled game tick, using a server-side tick queue.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ManaSlotMachinePayouts {

    private ManaSlotMachinePayouts() {}

    /**
     * Keeps the winner as a UUID so the player is looked up again at delivery time; by then they
     * may have left the level.
     */
    private record Pending(ServerLevel level, BlockPos pos, UUID winner,
                           long dueTick, SlotMachineRewards.Result result) {}

    /**
     * Order does not matter, because every entry is checked against its own due tick on each tick.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /** Queue a payout to be delivered at {@code dueTick} (the level's game time). */
    public static void schedule(ServerLevel level, BlockPos pos, Player winner,
                                long dueTick, SlotMachineRewards.Result result) {
        // The UUID comes from winner.m_20148_(), so the queue never holds on to the Player object.
        PENDING.add(new Pending(level, pos, winner.m_20148_(), dueTick, result));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase means each entry is looked at once per server tick; an
        // empty queue skips the scan.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        // removeIf drops exactly the entries whose lambda returns true, so an entry is removed in
        // the same pass that delivers it, and entries not yet due stay for later ticks.
        PENDING.removeIf(p -> {
            // Compares against the entry's own level clock: with dueTick 1000 the entry waits
            // while the time reads 999 and is delivered at 1000 or any later check.
            if (p.level().m_46467_() < p.dueTick()) return false;
            deliver(p);
            return true;
        });
    }

    private static void deliver(Pending p) {
        ServerLevel level = p.level();
        SlotMachineRewards.Result result = p.result();
        Player winner = level.m_46003_(p.winner()); // null if not present in this level
        // With no prize, the bummer advancement needs the winner to be found, but the sound plays
        // either way and nothing drops.
        if (!result.hasPrize()) {
            if (result.bummer() && winner != null) {
                ModAdvancements.award(winner, "bummer", "outer_match");
            }
            level.m_5594_(null, p.pos(), SoundEvents.f_12209_.m_203334_(),
                    SoundSource.BLOCKS, 0.7f, 0.6f);
            return;
        }

        // If the machine block has been removed or replaced, the drop point falls back to a
        // position built from the block pos alone.
        Vec3 at = level.m_8055_(p.pos()).m_60734_() instanceof ManaSlotMachineBlock
                ? ManaSlotMachineBlock.payoutPos(p.pos(), level.m_8055_(p.pos()))
                : Vec3.m_82512_(p.pos());
        for (ItemStack prize : result.prizes()) {
            ItemEntity drop = new ItemEntity(level, at.f_82479_, at.f_82480_, at.f_82481_, prize.m_41777_());
            drop.m_20334_(0, 0.15, 0);
            drop.m_32010_(10); // no insta-pickup: walk up and grab the haul
            drop.m_266426_(p.winner()); // only the winner may scoop it
            level.m_7967_(drop);
        }
        // The jackpot award needs both a present winner and three of a kind; a mega result without
        // three of a kind awards nothing here.
        if (winner != null && result.threeOfAKind()) {
            ModAdvancements.award(winner, "jackpot", "won");
            if (result.mega()) ModAdvancements.award(winner, "ultra_jackpot", "won_multiple");
        }

        // A mega result adds a larger burst of 60 particles and an extra sound on top of the
        // 25-particle burst and chime that every prize result gets.
        if (result.mega()) {
            level.m_8767_(ParticleTypes.f_123767_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                    60, 0.4, 0.5, 0.4, 0.4);
            level.m_5594_(null, p.pos(), SoundEvents.f_12496_, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        level.m_8767_(ParticleTypes.f_123748_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                25, 0.3, 0.3, 0.3, 0.05);
        level.m_5594_(null, p.pos(), SoundEvents.f_12275_, SoundSource.BLOCKS, 0.8f, 1.4f);
    }
}
