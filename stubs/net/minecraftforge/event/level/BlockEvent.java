// Stand-in for net.minecraftforge.event.level.BlockEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.level;

public class BlockEvent {
}
