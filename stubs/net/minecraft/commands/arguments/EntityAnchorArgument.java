// Stand-in for net.minecraft.commands.arguments.EntityAnchorArgument: skeleton; members are added as the project uses them.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public static class Anchor {
    }
}
