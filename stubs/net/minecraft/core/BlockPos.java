// Stand-in for net.minecraft.core.BlockPos: skeleton; members are added as the project uses them.
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}
