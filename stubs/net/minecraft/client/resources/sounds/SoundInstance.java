// Stand-in for net.minecraft.client.resources.sounds.SoundInstance: skeleton; members are added as the project uses them.
package net.minecraft.client.resources.sounds;

public class SoundInstance {
}
