// Stand-in for net.minecraftforge.common.loot.LootModifier: skeleton; members are added as the project uses them.
package net.minecraftforge.common.loot;

public class LootModifier {
}
