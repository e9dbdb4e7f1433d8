/*
 * Keeps at most one VoidScavengerEntity per 256-block cell of the area isOuterEnd accepts, and
 * records each cell's occupant in saved data. On qualifying server level ticks, each eligible
 * player's cell either gets a spawn attempt through trySpawn or has its record checked by
 * checkStale. touch and forget let the entity refresh or release its own record. A record whose
 * entity stays unfound while a player is near its last position is dropped after STALE_TICKS,
 * which frees the cell.
 */
package com.allenia.goldswands.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class VoidScavengerSpawning {
    public static final double OUTER_END_RADIUS = 1024.0;
    private static final int CHECK_EVERY = 100;
    private static final double SPAWN_MIN = 48.0;
    private static final double SPAWN_MAX = 96.0;
    private static final int STALE_TICKS = 600;

    private VoidScavengerSpawning() {
    }

    /**
     * True only in Level.f_46430_ and beyond horizontal radius 1024 from the origin: x 800 and z
     * 800 give 1,280,000, above 1,048,576, so the point counts.
     */
    public static boolean isOuterEnd(Level level, double x, double z) {
        return level.m_46472_() == Level.f_46430_ && x * x + z * z > OUTER_END_RADIUS * OUTER_END_RADIUS;
    }

    /**
     * Puts chunkX in the high 32 bits and chunkZ in the low 32, masked so a negative value cannot
     * sign-extend over chunkX: cx 1 and cz -1 give 0x00000001FFFFFFFF.
     */
    private static long key(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    /**
     * Creates a record when the cell is empty and refreshes it when the id matches. If another id
     * already holds the cell, nothing changes. Other levels and scavengers for which
     * TheVoidEntity.isEcho is true are ignored.
     */
    public static void touch(ServerLevel level, VoidScavengerEntity scavenger) {
        if (level.m_46472_() != Level.f_46430_ || TheVoidEntity.isEcho(scavenger)) return;
        Data data = data(level);
        Rec rec = data.cells.get(key(scavenger.cellX(), scavenger.cellZ()));
        if (rec == null || !rec.id.equals(scavenger.m_20148_())) {
            if (rec == null) data.cells.put(key(scavenger.cellX(), scavenger.cellZ()), rec = new Rec(scavenger.m_20148_(), scavenger.m_20183_()));
            else return;
        }
        rec.last = scavenger.m_20183_();
        rec.missing = 0;
        data.m_77762_();
    }

    /**
     * Removes the record only when it belongs to this scavenger, so one entity cannot free a cell
     * that another one holds.
     */
    public static void forget(ServerLevel level, VoidScavengerEntity scavenger) {
        if (level.m_46472_() != Level.f_46430_) return;
        Data data = data(level);
        long cellKey = key(scavenger.cellX(), scavenger.cellZ());
        Rec rec = data.cells.get(cellKey);
        if (rec != null && rec.id.equals(scavenger.m_20148_())) {
            data.cells.remove(cellKey);
            data.m_77762_();
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Continues only at the END phase, on a ServerLevel that is Level.f_46430_, when
        // m_46467_() is a multiple of CHECK_EVERY, with GameRules.f_46134_ on and difficulty not
        // PEACEFUL.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46430_ || level.m_46467_() % CHECK_EVERY != 0) return;
        if (!level.m_46469_().m_46207_(GameRules.f_46134_)) return;
        if (level.m_46791_() == Difficulty.PEACEFUL) return;
        Data data = data(level);
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_() || !isOuterEnd(level, player.m_20185_(), player.m_20189_())) continue;
            // One scavenger per 256x256 block cell
            int cx = Math.floorDiv(player.m_146903_(), 256);
            int cz = Math.floorDiv(player.m_146907_(), 256);
            long cellKey = key(cx, cz);
            Rec rec = data.cells.get(cellKey);
            if (rec != null) checkStale(level, data, cellKey, rec, player);
            else trySpawn(level, data, cx, cz, player);
        }
    }

    /**
     * A found entity resets missing. Otherwise missing grows by CHECK_EVERY only when rec.last
     * passes m_46749_ and the player is within 96 blocks of it, so far or unloaded cells are never
     * cleared. Six such checks reach STALE_TICKS and remove the record.
     */
    private static void checkStale(ServerLevel level, Data data, long key, Rec rec, ServerPlayer player) {
        if (EntityIndex.find(rec.id) != null) {
            rec.missing = 0;
            return;
        }
        if (!level.m_46749_(rec.last) || player.m_20183_().m_123331_(rec.last) > 96.0 * 96.0) return;
        rec.missing += CHECK_EVERY;
        if (rec.missing >= STALE_TICKS) {
            data.cells.remove(key);
            data.m_77762_();
        }
    }

    /**
     * Makes up to six tries at a point 48 to 96 blocks from the player in a random direction (a
     * roll of 0.5 gives 72). Points outside the player's cell are rejected, and the first success
     * records the new scavenger and returns.
     */
    private static void trySpawn(ServerLevel level, Data data, int cx, int cz, ServerPlayer player) {
        RandomSource random = level.m_213780_();
        for (int i = 0; i < 6; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            double distance = SPAWN_MIN + random.m_188500_() * (SPAWN_MAX - SPAWN_MIN);
            double x = player.m_20185_() + Math.cos(angle) * distance;
            double z = player.m_20189_() + Math.sin(angle) * distance;
            int bx = (int) Math.floor(x);
            int bz = (int) Math.floor(z);
            if (Math.floorDiv(bx, 256) != cx || Math.floorDiv(bz, 256) != cz) continue;
            BlockPos ground = BlockPos.m_274561_(x, 0.0, z);
            if (!level.m_46749_(ground)) continue;
            // The height is 3 to 11 above the level floor, and both that block and the block 4
            // above must pass m_60795_.
            double y = level.m_141937_() + 3 + random.m_188500_() * 8.0;
            if (!level.m_8055_(BlockPos.m_274561_(x, y, z)).m_60795_() ||
                    !level.m_8055_(BlockPos.m_274561_(x, y + 4.0, z)).m_60795_()) continue;
            VoidScavengerEntity scavenger = ModEntities.VOID_SCAVENGER.get().m_20615_(level);
            if (scavenger == null) return;
            scavenger.m_7678_(x, y, z, random.m_188501_() * 360.0F, 0.0F);
            scavenger.m_6518_(level, level.m_6436_(ground), MobSpawnType.NATURAL, null, null);
            level.m_47205_(scavenger);
            data.cells.put(key(cx, cz), new Rec(scavenger.m_20148_(), scavenger.m_20183_()));
            data.m_77762_();
            return;
        }
    }

    /**
     * Runs at LOW priority and cancels every drop of a scavenger whose killedByRival() is true.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDrops(LivingDropsEvent event) {
        if (event.getEntity() instanceof VoidScavengerEntity scavenger && scavenger.killedByRival()) event.setCanceled(true);
    }

    private static final class Rec {
        final UUID id;
        BlockPos last;
        int missing;

        Rec(UUID id, BlockPos last) {
            this.id = id;
            this.last = last;
        }
    }

    private static Data data(ServerLevel level) {
        return level.m_8895_().m_164861_(Data::load, Data::new, "goldswands_void_scavengers");
    }

    /**
     * Saves cells as a Cells list of compounds holding Key, Id and Last, with the position packed
     * into a long. load rebuilds the map with missing at 0, so stale counting restarts after a
     * reload. Every change to cells in this class is followed by m_77762_.
     */
    private static final class Data extends SavedData {
        final Map<Long, Rec> cells = new HashMap<>();

        static Data load(CompoundTag tag) {
            Data data = new Data();
            for (Tag entry : tag.m_128437_("Cells", 10)) {
                CompoundTag compound = (CompoundTag) entry;
                data.cells.put(compound.m_128454_("Key"), new Rec(compound.m_128342_("Id"),
                        BlockPos.m_122022_(compound.m_128454_("Last"))));
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (Map.Entry<Long, Rec> entry : cells.entrySet()) {
                CompoundTag compound = new CompoundTag();
                compound.m_128356_("Key", entry.getKey());
                compound.m_128362_("Id", entry.getValue().id);
                compound.m_128356_("Last", entry.getValue().last.m_121878_());
                list.add(compound);
            }
            tag.m_128365_("Cells", list);
            return tag;
        }
    }
}
