// Stand-in for net.minecraft.world.level.block.PressurePlateBlock: skeleton; members are added as the project uses them.
package net.minecraft.world.level.block;

public class PressurePlateBlock {
}
