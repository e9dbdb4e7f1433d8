// Stand-in for net.minecraftforge.fluids.FluidInteractionRegistry: skeleton; members are added as the project uses them.
package net.minecraftforge.fluids;

public class FluidInteractionRegistry {
}
