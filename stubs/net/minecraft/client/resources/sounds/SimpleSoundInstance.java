// Stand-in for net.minecraft.client.resources.sounds.SimpleSoundInstance: skeleton; members are added as the project uses them.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
