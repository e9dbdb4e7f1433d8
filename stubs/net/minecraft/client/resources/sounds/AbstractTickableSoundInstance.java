// Stand-in for net.minecraft.client.resources.sounds.AbstractTickableSoundInstance: skeleton; members are added as the project uses them.
package net.minecraft.client.resources.sounds;

public class AbstractTickableSoundInstance {
}
