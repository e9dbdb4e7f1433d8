// Stand-in for net.minecraft.sounds.SoundEvents: skeleton; members are added as the project uses them.
package net.minecraft.sounds;

public class SoundEvents {
}
