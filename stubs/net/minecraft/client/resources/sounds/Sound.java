// Stand-in for Minecraft's Sound: one sound file entry with its attenuation distance (default 16 blocks).
package net.minecraft.client.resources.sounds;

public class Sound {
    private final int attenuationDistance;

    public Sound(int attenuationDistance) {
        this.attenuationDistance = attenuationDistance;
    }

    public int m_119798_() {
        return attenuationDistance;
    }
}
