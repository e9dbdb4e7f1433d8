// Stand-in for net.minecraft.commands.SharedSuggestionProvider: skeleton; members are added as the project uses them.
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
