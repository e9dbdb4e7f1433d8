// Stand-in for net.minecraft.world.level.block.GrassBlock: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block;

public class GrassBlock {
}
