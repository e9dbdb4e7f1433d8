// Stand-in for net.minecraft.commands.arguments.coordinates.BlockPosArgument: skeleton; members are added as the project uses them.
package net.minecraft.commands.arguments.coordinates;

public class BlockPosArgument {
}
