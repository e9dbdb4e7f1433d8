// Stand-in for net.minecraft.world.level.storage.loot.BuiltInLootTables: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot;

public class BuiltInLootTables {
}
