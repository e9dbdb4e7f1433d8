// Stand-in for net.minecraft.sounds.SoundEvent: skeleton; members are added as the project uses them.
package net.minecraft.sounds;

public class SoundEvent {
}
