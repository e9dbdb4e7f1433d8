// Stand-in for Minecraft's LootItemCondition: a test on a loot context (kind fixed to an interface; members are added as the project uses them).
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends java.util.function.Predicate<LootContext> {
}
