// Stand-in for net.minecraft.world.level.dimension.DimensionType: skeleton; members are added as the project uses them.
package net.minecraft.world.level.dimension;

public class DimensionType {
}
