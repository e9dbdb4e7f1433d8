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
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps one Abyssal Maw per territory cell ({@link AbyssalMawEntity#TERRITORY} blocks square) of
 * the End's depths, the band below the End's floor, and records each cell's maw in saved data,
 * as {@link VoidScavengerSpawning} does for scavengers. A player down there in a cell without a
 * maw gets one spawned some way off; a maw refreshes its record with {@link #touch} and releases
 * it with {@link #forget}. A record whose maw stays unfound near a player is dropped.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class AbyssalMawSpawning {
    private static final int CHECK_EVERY = 200;
    private static final double SPAWN_MIN = 64.0;
    private static final double SPAWN_MAX = 128.0;
    private static final int STALE_TICKS = 1200;

    private AbyssalMawSpawning() {
    }

    private static long key(int cellX, int cellZ) {
        return ((long) cellX << 32) ^ (cellZ & 0xFFFFFFFFL);
    }

    /** Records the maw for its cell, or refreshes its record; a cell held by another maw is left alone. */
    public static void touch(ServerLevel level, AbyssalMawEntity maw) {
        if (level.m_46472_() != Level.f_46430_ || TheVoidEntity.isEcho(maw)) return;
        Data data = data(level);
        long cell = key(maw.cellX(), maw.cellZ());
        Rec rec = data.cells.get(cell);
        if (rec == null) data.cells.put(cell, rec = new Rec(maw.m_20148_(), maw.m_20183_()));
        else if (!rec.id.equals(maw.m_20148_())) return;
        rec.last = maw.m_20183_();
        rec.missing = 0;
        data.m_77762_();
    }

    /** Frees the maw's cell, if the record is this maw's. */
    public static void forget(ServerLevel level, AbyssalMawEntity maw) {
        if (level.m_46472_() != Level.f_46430_) return;
        Data data = data(level);
        long cell = key(maw.cellX(), maw.cellZ());
        Rec rec = data.cells.get(cell);
        if (rec != null && rec.id.equals(maw.m_20148_())) {
            data.cells.remove(cell);
            data.m_77762_();
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46430_ || level.m_46467_() % CHECK_EVERY != 0) return;
        if (!level.m_46469_().m_46207_(GameRules.f_46134_) || level.m_46791_() == Difficulty.PEACEFUL) return;
        Data data = data(level);
        for (ServerPlayer player : level.m_6907_()) {
            // Only the depths below the End's floor are the maws' water.
            if (player.m_5833_() || player.m_20186_() >= level.m_141937_()) continue;
            int cx = Math.floorDiv(player.m_146903_(), AbyssalMawEntity.TERRITORY);
            int cz = Math.floorDiv(player.m_146907_(), AbyssalMawEntity.TERRITORY);
            Rec rec = data.cells.get(key(cx, cz));
            if (rec == null) {
                trySpawn(level, data, cx, cz, player);
            } else if (EntityIndex.find(rec.id) != null) {
                rec.missing = 0;
            } else if (player.m_20183_().m_123331_(rec.last) <= 128.0 * 128.0
                    && (rec.missing += CHECK_EVERY) >= STALE_TICKS) {
                data.cells.remove(key(cx, cz));
                data.m_77762_();
            }
        }
    }

    /** A maw some way off from the player, level with them, inside their cell. */
    private static void trySpawn(ServerLevel level, Data data, int cx, int cz, ServerPlayer player) {
        RandomSource random = level.m_213780_();
        double angle = random.m_188500_() * Math.PI * 2.0;
        double distance = SPAWN_MIN + random.m_188500_() * (SPAWN_MAX - SPAWN_MIN);
        double x = player.m_20185_() + Math.cos(angle) * distance;
        double z = player.m_20189_() + Math.sin(angle) * distance;
        if (Math.floorDiv((int) Math.floor(x), AbyssalMawEntity.TERRITORY) != cx
                || Math.floorDiv((int) Math.floor(z), AbyssalMawEntity.TERRITORY) != cz) return;
        AbyssalMawEntity maw = ModEntities.ABYSSAL_MAW.get().m_20615_(level);
        if (maw == null) return;
        maw.m_7678_(x, player.m_20186_(), z, random.m_188501_() * 360.0F, 0.0F);
        maw.m_6518_(level, level.m_6436_(maw.m_20183_()), MobSpawnType.NATURAL, null, null);
        level.m_47205_(maw);
        data.cells.put(key(cx, cz), new Rec(maw.m_20148_(), maw.m_20183_()));
        data.m_77762_();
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
        return level.m_8895_().m_164861_(Data::load, Data::new, "goldswands_abyssal_maws");
    }

    private static final class Data extends SavedData {
        final Map<Long, Rec> cells = new HashMap<>();

        static Data load(CompoundTag tag) {
            Data data = new Data();
            for (Tag entry : tag.m_128437_("Cells", 10)) {
                CompoundTag c = (CompoundTag) entry;
                data.cells.put(c.m_128454_("Key"), new Rec(c.m_128342_("Id"), BlockPos.m_122022_(c.m_128454_("Last"))));
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (Map.Entry<Long, Rec> e : cells.entrySet()) {
                CompoundTag c = new CompoundTag();
                c.m_128356_("Key", e.getKey());
                c.m_128362_("Id", e.getValue().id);
                c.m_128356_("Last", e.getValue().last.m_121878_());
                list.add(c);
            }
            tag.m_128365_("Cells", list);
            return tag;
        }
    }
}
