// Stand-in for net.minecraft.world.level.storage.loot.parameters.LootContextParamSets: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
}
