// Stand-in for net.minecraft.world.level.storage.loot.LootPool: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot;

public class LootPool {
}
