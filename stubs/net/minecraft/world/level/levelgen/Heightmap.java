// Stand-in for net.minecraft.world.level.levelgen.Heightmap: skeleton; members are added as the project uses them.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
    }
}
