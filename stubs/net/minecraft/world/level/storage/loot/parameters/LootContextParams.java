// Stand-in for net.minecraft.world.level.storage.loot.parameters.LootContextParams: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
