// Stand-in for net.minecraft.commands.arguments.EntityArgument: skeleton; members are added as the project uses them.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
