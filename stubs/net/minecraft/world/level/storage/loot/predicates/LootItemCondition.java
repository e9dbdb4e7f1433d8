// Stand-in for net.minecraft.world.level.storage.loot.predicates.LootItemCondition: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemCondition {
}
