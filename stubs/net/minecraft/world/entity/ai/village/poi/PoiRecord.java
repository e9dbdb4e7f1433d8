// Stand-in for Minecraft's PoiRecord: one point of interest with its type and free tickets.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiRecord {
    private final BlockPos pos;
    private final Holder<PoiType> poiType;
    /**
     * Unlike Minecraft, where taking a ticket lowers this count, nothing here does, so every
     * record stays full and unoccupied.
     */
    private int freeTickets;

    public PoiRecord(BlockPos pos, Holder<PoiType> poiType) {
        this.pos = pos;
        this.poiType = poiType;
        this.freeTickets = poiType.m_203334_().maxTickets();
    }

    public BlockPos m_27257_() { return pos; }
    public BlockPos getPos() { return m_27257_(); }
    public Holder<PoiType> m_218018_() { return poiType; }
    boolean release() { if (freeTickets >= poiType.m_203334_().maxTickets()) return false; freeTickets++; return true; }
    boolean hasSpace() { return freeTickets > 0; }
    boolean isOccupied() { return freeTickets != poiType.m_203334_().maxTickets(); }
}
