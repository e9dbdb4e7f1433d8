/*
 * Turns water source blocks beneath owned snow golems into the block Blocks.f_50126_ and records
 * each position in per-level saved data. Once a second, a level-tick sweep turns recorded blocks
 * back into water when no living owned golem is within 30 blocks. Entries whose block has been
 * changed by anything else are dropped instead. The recorded set survives restarts as packed
 * longs.
 */
package com.allenia.goldswands.entity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class IceGolemIceEvents {

    /**
     * A radius of 3 with the squared-distance filter covers 29 cells: 7 + 2*5 + 2*5 + 2*1.
     */
    private static final int FREEZE_RADIUS = 3;
    /**
     * Compared in squared form, so the threshold becomes 900.
     */
    private static final double MELT_DISTANCE = 30.0d;
    private static final int SWEEP_INTERVAL_TICKS = 20;

    private IceGolemIceEvents() {}

    /** Owned ice golems freeze the source water in a ring around and below themselves, like Frost Walker
     * but scoped to the player's golems rather than the player. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof SnowGolem golem)) return;
        if (!(golem.m_9236_() instanceof ServerLevel level)) return;
        if (!golem.getPersistentData().m_128403_(IceGolemEvents.OWNER_TAG)) return;
        // Runs every other tick only.
        if (golem.f_19797_ % 2 != 0) return;

        IceData data = IceData.get(level);
        BlockPos feet = golem.m_20183_();
        int dy = -1; // the layer just below the golem's feet
        BlockPos.MutableBlockPos checked = new BlockPos.MutableBlockPos();
        for (int dx = -FREEZE_RADIUS; dx <= FREEZE_RADIUS; dx++) {
            for (int dz = -FREEZE_RADIUS; dz <= FREEZE_RADIUS; dz++) {
                // Skips the corners of the 7x7 square, leaving a rough circle.
                if (dx * dx + dz * dz > FREEZE_RADIUS * FREEZE_RADIUS) continue;
                checked.m_122178_(feet.m_123341_() + dx, feet.m_123342_() + dy, feet.m_123343_() + dz);
                FluidState fluid = level.m_6425_(checked);
                if (!fluid.m_192917_(Fluids.f_76193_) || !fluid.m_76170_()) continue; // water sources only
                if (!level.m_8055_(checked).m_60713_(Blocks.f_49990_)) continue; // vanilla WATER block, not waterlogged anything
                if (!level.m_8055_(checked.m_7494_()).m_60795_()) continue; // only when the block above is air
                // Flag 3 both updates neighbours and sends the change to clients.
                level.m_7731_(checked, Blocks.f_50126_.m_49966_(), 3);
                // Stores an immutable copy, because checked is a single mutable position reused
                // for every cell.
                data.add(checked.m_7949_());
            }
        }
    }

    /** Every SWEEP_INTERVAL_TICKS, turns recorded ice back into water once no living owned Ice Golem is
     * within MELT_DISTANCE of it. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        // Uses the level's game time, so every level sweeps on the same ticks.
        if (level.m_46467_() % SWEEP_INTERVAL_TICKS != 0) return;

        IceData data = IceData.get(level);
        if (data.positions.isEmpty()) return;

        // Golem positions are captured once per sweep and reused for every recorded block.
        List<Vec3> golems = level.m_143280_(EntityType.f_20528_,
                golem -> golem.m_6084_() && golem.getPersistentData().m_128403_(IceGolemEvents.OWNER_TAG)).stream()
                .map(Entity::m_20182_).toList();

        double meltSq = MELT_DISTANCE * MELT_DISTANCE;
        boolean changed = false;
        Iterator<BlockPos> it = data.positions.iterator();
        while (it.hasNext()) {
            BlockPos pos = it.next();
            // Unloaded positions stay in the set and are checked again on a later sweep.
            if (!level.m_46749_(pos)) continue; // skip positions that aren't loaded
            BlockState state = level.m_8055_(pos);
            if (!state.m_60713_(Blocks.f_50126_)) { // that block changed naturally; nothing to restore
                // Dropping the entry leaves whatever now occupies that block untouched.
                it.remove();
                changed = true;
                continue;
            }
            Vec3 centre = Vec3.m_82512_(pos);
            boolean golemNear = false;
            for (Vec3 g : golems) {
                if (g.m_82557_(centre) <= meltSq) {
                    golemNear = true;
                    break;
                }
            }
            if (golemNear) continue;
            level.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3);
            it.remove();
            changed = true;
        }
        // Saved data is marked dirty only when the set really changed.
        if (changed) data.m_77762_();
    }

    static final class IceData extends SavedData {

        private static final String NAME = "goldswands_ice_golem_ice";

        /**
         * The set ignores duplicate positions and keeps them in insertion order.
         */
        final Set<BlockPos> positions = new LinkedHashSet<>();

        static IceData get(ServerLevel level) {
            // Loads the saved data stored under NAME, or creates an empty instance when none
            // exists.
            return level.m_8895_().m_164861_(IceData::load, IceData::new, NAME);
        }

        void add(BlockPos pos) {
            // Marks the data dirty only when the position was not already recorded.
            if (positions.add(pos)) m_77762_();
        }

        static IceData load(CompoundTag tag) {
            IceData data = new IceData();
            for (long packed : tag.m_128467_("Positions")) {
                data.positions.add(BlockPos.m_122022_(packed));
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128388_("Positions", positions.stream().mapToLong(BlockPos::m_121878_).toArray());
            return tag;
        }
    }
}
