// Stand-in for net.minecraftforge.fluids.FluidType: skeleton; members are added as the project uses them.
package net.minecraftforge.fluids;

public class FluidType {
}
