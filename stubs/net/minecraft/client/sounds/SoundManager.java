// Stand-in for Minecraft's SoundManager: playing sounds is a no-op (no audio).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    public void m_120367_(SoundInstance sound) {
    }

    public void m_120372_(TickableSoundInstance sound) {
    }
}
