// Stand-in for net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot.functions;

public class LootItemConditionalFunction {
}
