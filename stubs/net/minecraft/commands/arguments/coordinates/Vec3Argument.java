// Stand-in for net.minecraft.commands.arguments.coordinates.Vec3Argument: skeleton; members are added as the project uses them.
package net.minecraft.commands.arguments.coordinates;

public class Vec3Argument {
}
