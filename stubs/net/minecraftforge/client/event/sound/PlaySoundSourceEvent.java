// Stand-in for net.minecraftforge.client.event.sound.PlaySoundSourceEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.client.event.sound;

public class PlaySoundSourceEvent {
}
