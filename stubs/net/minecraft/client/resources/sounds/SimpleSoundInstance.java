// Stand-in for Minecraft's SimpleSoundInstance: a fixed sound (UI sounds are relative, unattenuated); no audio.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, double x, double y, double z,
                               boolean relative, Attenuation attenuation) {
        super(event, source, SoundInstance.m_235150_());
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119575_ = x;
        this.f_119576_ = y;
        this.f_119577_ = z;
        this.f_119582_ = relative;
        this.f_119580_ = attenuation;
    }

    public static SimpleSoundInstance m_119755_(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, SoundSource.MASTER, volume, pitch, 0.0, 0.0, 0.0, true, Attenuation.NONE);
    }

    public static SimpleSoundInstance m_119766_(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, SoundSource.AMBIENT, volume, pitch, 0.0, 0.0, 0.0, true, Attenuation.NONE);
    }
}
