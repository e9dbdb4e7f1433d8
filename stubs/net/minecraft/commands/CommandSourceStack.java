// Stand-in for net.minecraft.commands.CommandSourceStack: skeleton; members are added as the project uses them.
package net.minecraft.commands;

public class CommandSourceStack {
}
