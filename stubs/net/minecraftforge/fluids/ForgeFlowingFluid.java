// Stand-in for net.minecraftforge.fluids.ForgeFlowingFluid: skeleton; members are added as the project uses them.
package net.minecraftforge.fluids;

public class ForgeFlowingFluid {
}
