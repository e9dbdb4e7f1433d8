// Stand-in for net.minecraft.world.item.Tier: skeleton; members are added as the project uses them.
package net.minecraft.world.item;

public interface Tier {
}
