// Stand-in for net.minecraft.world.level.storage.loot.providers.number.ConstantValue: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot.providers.number;

public class ConstantValue {
}
