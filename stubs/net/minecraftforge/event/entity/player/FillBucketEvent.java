// Stand-in for net.minecraftforge.event.entity.player.FillBucketEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.entity.player;

public class FillBucketEvent {
}
