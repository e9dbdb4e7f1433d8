// Stand-in for net.minecraft.world.level.storage.loot.LootContext: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot;

public class LootContext {
    private net.minecraft.resources.ResourceLocation queriedLootTableId;

    /** Forge: the id of the loot table being rolled (set before the global loot modifiers run). */
    public net.minecraft.resources.ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }

    public void setQueriedLootTableId(net.minecraft.resources.ResourceLocation id) { queriedLootTableId = id; }
}
