// Stand-in for net.minecraft.world.level.block.piston.PistonBaseBlock: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block.piston;

public class PistonBaseBlock {
}
