// Stand-in for net.minecraft.world.level.block.grower.AbstractTreeGrower: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block.grower;

public class AbstractTreeGrower {
}
