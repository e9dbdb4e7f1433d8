// Stand-in for net.minecraft.world.item.alchemy.Potion: skeleton; members are added as the project uses them.
package net.minecraft.world.item.alchemy;

public class Potion {
}
