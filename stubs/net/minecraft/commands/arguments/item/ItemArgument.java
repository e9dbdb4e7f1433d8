// Stand-in for net.minecraft.commands.arguments.item.ItemArgument: skeleton; members are added as the project uses them.
package net.minecraft.commands.arguments.item;

public class ItemArgument {
}
