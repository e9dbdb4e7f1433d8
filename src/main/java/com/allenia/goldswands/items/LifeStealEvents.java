/*
 * Runs Life Steal for a player who has either a live timer in persistent NBT or the borrowed
 * life_steal buff. On every tenth game tick it flood-fills the sculk-family region touching the
 * block under the player. Each other living entity whose supporting block lies in that region
 * takes damage attributed to the player. The health actually removed is then healed onto the
 * player's MageEntity body. The damage multiplier is captured once, when the spell starts.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.spells.CursedSteelState;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Life Steal tick driver. Every 10 ticks: find the connected sculk patch
 * under the caster, drain health from every other living entity standing on
 * it, and heal the caster's body by the total drained.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class LifeStealEvents {
    private static final String ACTIVE_END_TAG = "GoldswandsLifeStealActiveEnd";
    public static final int DURATION_TICKS = 20*60;
    private static final int DRAIN_INTERVAL_TICKS = 10;
    private static final float DRAIN_AMOUNT = 1.0f;
    private static final int MAX_PATCH_BLOCKS = 64*64;
    private static final String DAMAGE_FACTOR_TAG = "GoldswandsLifeStealDamageFactor";

    public static void start(ServerPlayer player, long now) {
        // The end tick is absolute and this class never removes it; isActive compares it to the
        // current time.
        player.getPersistentData().m_128356_(ACTIVE_END_TAG, now + CursedSteelState.scaleDuration(DURATION_TICKS));
        // Fixes the drain factor at cast time, so later changes to what damageFactorFor returns do
        // not affect a running spell.
        player.getPersistentData().m_128350_(DAMAGE_FACTOR_TAG, CursedSteelState.damageFactorFor(player));
    }

    /** Drain multiplier stored when the spell was started. */
    private static float drainFactor(LivingEntity player) {
        return player.getPersistentData().m_128441_(DAMAGE_FACTOR_TAG)
                ? player.getPersistentData().m_128457_(DAMAGE_FACTOR_TAG)
                : 1.0f;
    }

    public static boolean isActive(LivingEntity player, long now) {
        // A missing tag reads as 0, so a player who never cast is inactive.
        return player.getPersistentData().m_128454_(ACTIVE_END_TAG) > now;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        ServerLevel level = sp.m_284548_();
        long now = level.m_46467_();

        if (!isActive(sp, now) && !SoulBorrowedBuffs.has(sp, "life_steal")) return;
        // Tied to global game time, so every player drains on the same ticks regardless of when
        // they cast.
        if (now % DRAIN_INTERVAL_TICKS != 0) return;

        BlockPos below = sp.m_20183_().m_7495_();
        BlockState belowState = level.m_8055_(below);
        if (!isSculkFamily(belowState.m_60734_())) return;

        Set<BlockPos> patch = floodFillPatch(level, below);
        BlockPos lo = null;
        BlockPos hi = null;
        for (BlockPos p : patch) {
            // Builds the inclusive min and max corners of the patch.
            lo = lo == null ? p : new BlockPos(
                    Math.min(lo.m_123341_(), p.m_123341_()),
                    Math.min(lo.m_123342_(), p.m_123342_()),
                    Math.min(lo.m_123343_(), p.m_123343_()));
            hi = hi == null ? p : new BlockPos(
                    Math.max(hi.m_123341_(), p.m_123341_()),
                    Math.max(hi.m_123342_(), p.m_123342_()),
                    Math.max(hi.m_123343_(), p.m_123343_()));
        }
        if (lo == null) return;
        // Widens hi by one so the box covers the whole far block, then grows the box two blocks in
        // every direction to catch entities standing above the patch.
        AABB searchBox = new AABB(lo, hi.m_7918_(1, 1, 1)).m_82400_(2.0);

        // Skip the caster and the caster's body.
        LivingEntity body = MageEntity.bodyOf(sp);
        float totalDrained = 0f;
        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, searchBox, e -> e != sp && e != body && e.m_6084_());
        for (LivingEntity v : candidates) {
            BlockPos vBelow = v.m_20183_().m_7495_();
            // Only entities whose block underneath is part of the same connected patch are
            // drained.
            if (!patch.contains(vBelow)) continue;
            float before = v.m_21223_();
            float drain = DRAIN_AMOUNT * drainFactor(sp);
            v.m_6469_(level.m_269111_().m_269075_(sp), drain);
            // Credits only health actually lost, capped at the drain. A victim at 0.4 health hit
            // for 1.0 counts 0.4, and one whose damage is fully blocked counts 0.
            totalDrained += Math.min(drain, before - v.m_21223_());
        }
        if (totalDrained > 0f) {
            body.m_5634_(totalDrained);
        }
    }

    private static Set<BlockPos> floodFillPatch(ServerLevel level, BlockPos start) {
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        visited.add(start);
        queue.add(start);
        // Breadth-first search over all six neighbours, including up and down. The size check runs
        // once per dequeued block, so the result can exceed MAX_PATCH_BLOCKS (4096) by up to five.
        while (!queue.isEmpty() && visited.size() < MAX_PATCH_BLOCKS) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = p.m_121945_(d);
                if (visited.contains(n)) continue;
                if (isSculkFamily(level.m_8055_(n).m_60734_())) {
                    visited.add(n);
                    queue.add(n);
                }
            }
        }
        return visited;
    }

    /**
     * Tests membership against a fixed set of six blocks.
     */
    private static boolean isSculkFamily(Block b) {
        return b == Blocks.f_220855_
                || b == Blocks.f_220856_
                || b == Blocks.f_220857_
                || b == Blocks.f_152500_
                || b == Blocks.f_276595_
                || b == Blocks.f_220858_;
    }
}
