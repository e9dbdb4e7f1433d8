// Stand-in for net.minecraftforge.client.event.sound.PlayStreamingSourceEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.client.event.sound;

public class PlayStreamingSourceEvent {
}
