// Stand-in for Minecraft's PoiManager: points of interest by position, with their tickets; filled by whoever adds them (no block scan).
package net.minecraft.world.entity.ai.village.poi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelReader;

public class PoiManager {
    private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

    /**
     * Adding a record again at the same position replaces it and refills its tickets, unlike
     * Minecraft, which keeps the old record when the type is the same.
     */
    public void m_217919_(BlockPos pos, Holder<PoiType> type) { records.put(pos.m_7949_(), new PoiRecord(pos.m_7949_(), type)); }

    public Optional<Holder<PoiType>> m_27177_(BlockPos pos) { return Optional.ofNullable(records.get(pos)).map(PoiRecord::m_218018_); }

    public boolean m_27154_(BlockPos pos) {
        PoiRecord r = records.get(pos);
        if (r == null) throw new IllegalStateException("POI never registered at " + pos);
        return r.release();
    }

    public Stream<PoiRecord> getInSquare(Predicate<Holder<PoiType>> type, BlockPos center, int radius, Occupancy occupancy) {
        return records.values().stream().filter(r -> type.test(r.m_218018_()) && occupancy.test.test(r)
                && Math.abs(r.m_27257_().m_123341_() - center.m_123341_()) <= radius && Math.abs(r.m_27257_().m_123343_() - center.m_123343_()) <= radius);
    }

    /** Chunks are always loaded here, so there is nothing to load or check. */
    public void ensureLoadedAndValid(LevelReader level, BlockPos center, int radius) {}

    public enum Occupancy {
        HAS_SPACE(PoiRecord::hasSpace), IS_OCCUPIED(PoiRecord::isOccupied), ANY(r -> true);

        final Predicate<PoiRecord> test;

        Occupancy(Predicate<PoiRecord> test) { this.test = test; }
    }
}
