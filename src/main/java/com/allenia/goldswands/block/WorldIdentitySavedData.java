/*
 * Stores one random UUID per server, always in the overworld's saved data whichever level get
 * receives. m_164861_ either loads it through load or builds a new instance, whose constructor
 * marks it dirty so the freshly generated id is written out.
 */
package com.allenia.goldswands.block;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** The mod's per-world identity: one UUID stored with the overworld's saved data. */
public class WorldIdentitySavedData extends SavedData {

    private static final String ID = "goldswands_world_identity";
    private static final String TAG_UUID = "WorldId";

    /**
     * Generated on construction; load overwrites it only when the tag holds WorldId.
     */
    private UUID worldId = UUID.randomUUID();

    /** The world's identity, creating it on first use. */
    public static UUID get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        WorldIdentitySavedData data = overworld.m_8895_().m_164861_(WorldIdentitySavedData::load,
                WorldIdentitySavedData::new, ID);
        return data.worldId;
    }

    private static WorldIdentitySavedData load(CompoundTag tag) {
        WorldIdentitySavedData data = new WorldIdentitySavedData();
        if (tag.m_128403_(TAG_UUID)) {
            data.worldId = tag.m_128342_(TAG_UUID);
        }
        return data;
    }

    public WorldIdentitySavedData() {
        m_77762_(); // mark dirty so the id gets written to disk
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes under the same TAG_UUID key that load reads back.
        tag.m_128362_(TAG_UUID, worldId);
        return tag;
    }
}
