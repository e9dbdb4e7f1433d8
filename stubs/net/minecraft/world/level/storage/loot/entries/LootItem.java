// Stand-in for net.minecraft.world.level.storage.loot.entries.LootItem: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot.entries;

public class LootItem {
}
