// Stand-in for net.minecraft.world.level.chunk.LevelChunkSection: skeleton; members are added as the project uses them.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
