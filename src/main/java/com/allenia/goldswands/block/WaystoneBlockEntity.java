/*
 * Block entity of a waystone's lower half, holding the nullable UUID that links the block to its
 * entry in WaystoneSavedData. The id is written under "WaypointId" only when it is present, and
 * read back as null when the key is absent. On server load it queues a task that runs
 * WaystoneBlock.ensureUpperHalf at its own position.
 */
package com.allenia.goldswands.block;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WaystoneBlockEntity extends BlockEntity {

    private static final String TAG_WAYPOINT_ID = "WaypointId";

    /**
     * Stays null unless placement by a server player assigns an id; both the click handler and
     * removal skip a waystone without one.
     */
    @Nullable
    private UUID waypointId;

    public WaystoneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WAYSTONE.get(), pos, state);
    }

    @Nullable
    public UUID getWaypointId() {
        return waypointId;
    }

    /**
     * Calls m_6596_ after storing, so the new id is recorded with the entity.
     */
    public void setWaypointId(UUID waypointId) {
        this.waypointId = waypointId;
        this.m_6596_();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ instanceof ServerLevel serverLevel) {
            MinecraftServer server = serverLevel.m_7654_();
            BlockPos pos = this.m_58899_();
            // Deferred so the upper half is repaired once the chunk is fully loaded
            server.m_6937_(new TickTask(server.m_129921_(), () -> {
                // The task runs later than onLoad, so it re-checks m_46749_ at pos before touching
                // the block.
                if (serverLevel.m_46749_(pos)) {
                    WaystoneBlock.ensureUpperHalf(serverLevel, pos);
                }
            }));
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (waypointId != null) {
            tag.m_128362_(TAG_WAYPOINT_ID, waypointId);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without the key yields null rather than keeping any earlier value.
        waypointId = tag.m_128403_(TAG_WAYPOINT_ID) ? tag.m_128342_(TAG_WAYPOINT_ID) : null;
    }
}
