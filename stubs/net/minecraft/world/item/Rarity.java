// Stand-in for net.minecraft.world.item.Rarity: skeleton; members are added as the project uses them.
package net.minecraft.world.item;

public enum Rarity {
}
