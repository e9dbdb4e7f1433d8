// Stand-in for net.minecraft.data.worldgen.placement.VegetationPlacements: skeleton; members are added as the project uses them.
package net.minecraft.data.worldgen.placement;

public class VegetationPlacements {
}
