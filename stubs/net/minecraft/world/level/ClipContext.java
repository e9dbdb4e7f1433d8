// Stand-in for net.minecraft.world.level.ClipContext: skeleton; members are added as the project uses them.
package net.minecraft.world.level;

public class ClipContext {
    public static class Block {
    }
    public static class Fluid {
    }
}
