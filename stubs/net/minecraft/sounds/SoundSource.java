// Stand-in for net.minecraft.sounds.SoundSource: skeleton; members are added as the project uses them.
package net.minecraft.sounds;

public enum SoundSource {
}
