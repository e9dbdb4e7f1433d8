// Stand-in for net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemRandomChanceCondition {
}
