// Stand-in for net.minecraft.world.level.block.MultifaceBlock: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block;

public class MultifaceBlock {
}
