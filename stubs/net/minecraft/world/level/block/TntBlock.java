// Stand-in for net.minecraft.world.level.block.TntBlock: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block;

public class TntBlock {
}
