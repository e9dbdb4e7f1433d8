/*
 * Runs delayed chain lightning bounces and temporary redstone power from the server tick. start
 * and startBlockChain queue entity and block chains. At the END phase of each tick, every chain
 * counts down four ticks, then asks LightningTomeItem for the closest unhit target within 7 blocks
 * and either bounces to it or drops the chain. zapRedstone forces a block to full signal for
 * POWER_TICKS, holding redstone wire through WIRE_HELD and other blocks through POWERED plus
 * EXPIRIES. tickRedstone re-asserts these holds and reverts them when they expire. All queues are
 * static lists and maps shared across every level.
 */
package com.allenia.goldswands.items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class ChainLightningEvents {
    /**
     * The counter is decremented before it is tested, so with 4 the first bounce comes on the
     * fourth tick after a chain starts or after its previous bounce.
     */
    private static final int BOUNCE_DELAY_TICKS = 4;

    private static final class Chain {
        final ServerLevel level;
        final Player player;
        LivingEntity current;
        /**
         * This is the caller's set of struck entities. This class never adds to it, and only
         * passes it to LightningTomeItem for the search and the bounce.
         */
        final Set<LivingEntity> hit;
        int ticksUntilBounce = BOUNCE_DELAY_TICKS;

        Chain(ServerLevel level, Player player, LivingEntity current, Set<LivingEntity> hit) {
            this.level = level;
            this.player = player;
            this.current = current;
            this.hit = hit;
        }
    }

    /** Redstone bounce chain state, mirrors the Chain above for blocks. */
    private static final class BlockChain {
        final ServerLevel level;
        BlockPos current;
        /**
         * Unlike the entity chain, this set is grown here after every bounce, so a block chain
         * never returns to a block it already passed through.
         */
        final Set<BlockPos> hit;
        int ticksUntilBounce = BOUNCE_DELAY_TICKS;

        BlockChain(ServerLevel level, BlockPos current, Set<BlockPos> hit) {
            this.level = level;
            this.current = current;
            this.hit = hit;
        }
    }

    private static final List<Chain> ACTIVE = new ArrayList<>();
    private static final List<BlockChain> ACTIVE_BLOCKS = new ArrayList<>();

    /** How long a zapped block stays constantly powered. */
    private static final int POWER_TICKS = 60;
    /** Strongest possible signal, full power on the bolt's path. */
    private static final int POWER_LEVEL = 15;

    public static void start(ServerLevel level, Player player, LivingEntity first, Set<LivingEntity> hit) {
        ACTIVE.add(new Chain(level, player, first, hit));
    }

    public static void startBlockChain(ServerLevel level, BlockPos first, Set<BlockPos> hit) {
        ACTIVE_BLOCKS.add(new BlockChain(level, first, hit));
    }

    /**
     * Zap a redstone block: short particle and sound, then keep it powered at
     * full strength for 3 seconds. The power is re-asserted every tick and
     * reverted once its timer expires.
     */
    private static final PoweredBlockTracker POWERED = new PoweredBlockTracker();

    /**
     * There is one entry per block that POWERED accepted, and expireTick is the game time at which
     * it is reverted. For example, a zap at tick 1000 with POWER_TICKS 60 expires at tick 1060,
     * three seconds later.
     */
    private record Expiry(ServerLevel level, BlockPos pos, long expireTick) {}
    private static final List<Expiry> EXPIRIES = new ArrayList<>();

    private record WireHold(ServerLevel level, BlockState before, long expireTick) {}
    /**
     * The map is keyed by wire position. before is the exact state seen before the zap and is
     * written back on expiry.
     */
    private static final Map<BlockPos, WireHold> WIRE_HELD = new HashMap<>();

    /** Called for every redstone block a bolt bounces through (including the origin). */
    public static void zapRedstone(ServerLevel level, BlockPos pos) {
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                3, 0.2, 0.2, 0.2, 0.02);
        level.m_5594_(null, pos, SoundEvents.f_12515_,
                SoundSource.BLOCKS, 0.3F, 1.8F);
        BlockState state = level.m_8055_(pos);

        // Redstone wire is powered by setting POWER directly; reverting
        // restores the exact earlier BlockState.
        if (state.m_60713_(Blocks.f_50088_)) {
            if (WIRE_HELD.containsKey(pos)) {
                return; // already held by an earlier zap, not extending the effect
            }
            BlockPos key = pos.m_7949_();
            level.m_7731_(pos, state.m_61124_(
                    BlockStateProperties.f_61426_, POWER_LEVEL), 3);
            level.m_46672_(pos, Blocks.f_50088_);
            WIRE_HELD.put(key, new WireHold(level, state, level.m_46467_() + POWER_TICKS));
            return;
        }

        // A re-zap onto a block that's still under our control is a no op, so back-to-back casts don't extend the first's duration.
        if (POWERED.isTracking(pos)) return;
        // Only a block that tryForce accepted gets an expiry. If it refuses, nothing is queued and
        // the zap is just particles and sound.
        if (!POWERED.tryForce(level, pos, POWER_LEVEL)) return;
        EXPIRIES.add(new Expiry(level, pos, level.m_46467_() + POWER_TICKS));
    }

    private static void tickRedstone() {
        // Expiries are checked only while POWERED tracks something. An entry is dropped only once
        // revert leaves its block untracked, so an expired entry that is still tracked is retried
        // on later ticks.
        if (!POWERED.isEmpty()) {
            POWERED.reassertAll();
            Iterator<Expiry> it = EXPIRIES.iterator();
            while (it.hasNext()) {
                Expiry e = it.next();
                if (e.level().m_46467_() < e.expireTick()) continue;
                POWERED.revert(e.pos());
                if (!POWERED.isTracking(e.pos())) it.remove();
            }
        }

        if (!WIRE_HELD.isEmpty()) {
            Iterator<Map.Entry<BlockPos, WireHold>> it = WIRE_HELD.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<BlockPos, WireHold> e = it.next();
                WireHold hold = e.getValue();
                if (hold.level().m_46467_() < hold.expireTick()) {
                    BlockState held = hold.level().m_8055_(e.getKey());
                    if (held.m_60713_(Blocks.f_50088_)
                            && held.m_61143_(BlockStateProperties.f_61426_) != POWER_LEVEL) {
                        hold.level().m_7731_(e.getKey(), held.m_61124_(
                                BlockStateProperties.f_61426_, POWER_LEVEL), 3);
                        hold.level().m_46672_(e.getKey(), Blocks.f_50088_);
                    }
                    continue;
                }
                BlockPos pos = e.getKey();
                BlockState current = hold.level().m_8055_(pos);
                // The old wire state is written back only if the same block type still stands
                // there. If the wire was broken or replaced, the hold is simply dropped without
                // touching the world.
                if (current.m_60734_() == hold.before().m_60734_()) {
                    hold.level().m_7731_(pos, hold.before(), 3);
                    hold.level().m_46672_(pos, hold.before().m_60734_());
                }
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in two phases. Working only in END moves every counter exactly once
        // per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        tickRedstone();

        Iterator<Chain> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Chain chain = it.next();
            // A chain ends before any countdown as soon as either its current target or the caster
            // reports m_213877_.
            if (chain.current.m_213877_() || chain.player.m_213877_()) {
                it.remove();
                continue;
            }
            if (--chain.ticksUntilBounce > 0) {
                continue;
            }

            // The search range is 7 blocks from the current target. A null result means nothing
            // unhit is near, which ends the chain.
            LivingEntity next = LightningTomeItem.findClosestUnhitInRange(
                    chain.level, chain.player, chain.current, chain.hit, 7.0);
            if (next == null) {
                it.remove();
            } else {
                LightningTomeItem.bounceChain(chain.level, chain.player, chain.current, next, chain.hit);
                chain.current = next;
                chain.ticksUntilBounce = BOUNCE_DELAY_TICKS;
            }
        }

        Iterator<BlockChain> blockIt = ACTIVE_BLOCKS.iterator();
        while (blockIt.hasNext()) {
            BlockChain chain = blockIt.next();
            // Block chains have no removal check, so they end only when no unhit redstone block
            // lies within 7 blocks of the current one.
            if (--chain.ticksUntilBounce > 0) {
                continue;
            }

            BlockPos next = LightningTomeItem.findClosestUnhitRedstoneInRange(
                    chain.level, chain.current, chain.hit, 7.0);
            if (next == null) {
                blockIt.remove();
            } else {
                LightningTomeItem.bounceRedstoneChain(chain.level, chain.current, next);
                chain.hit.add(next);
                chain.current = next;
                chain.ticksUntilBounce = BOUNCE_DELAY_TICKS;
            }
        }
    }
}
