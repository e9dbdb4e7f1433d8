// Stand-in for net.minecraft.data.worldgen.placement.TreePlacements: skeleton; members are added as the project uses them.
package net.minecraft.data.worldgen.placement;

public class TreePlacements {
}
