// Stand-in for Minecraft's LootDataManager: loot tables by id (the empty table for unknown ids, as in the game).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootTable m_278676_(ResourceLocation id) { return tables.getOrDefault(id, LootTable.f_79105_); }
    /** Sets a table (the loader does as it reads data/<namespace>/loot_tables). */
    public void put(ResourceLocation id, LootTable table) { tables.put(id, table); table.setLootTableId(id); }
}
