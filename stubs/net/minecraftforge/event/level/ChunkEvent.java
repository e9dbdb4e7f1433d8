// Stand-in for net.minecraftforge.event.level.ChunkEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.level;

public class ChunkEvent {
}
