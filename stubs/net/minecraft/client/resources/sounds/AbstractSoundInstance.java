// Stand-in for Minecraft's AbstractSoundInstance: keeps the event, source, volume, pitch, position and flags of a sound; no audio.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    private static final Sound DEFAULT_SOUND = new Sound(16);
    protected final SoundEvent f_235064_;
    protected final SoundSource f_119571_;
    protected final RandomSource f_235065_;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected Attenuation f_119580_ = Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.f_235064_ = event;
        this.f_119571_ = source;
        this.f_235065_ = random;
    }

    /**
     * Always gives this one fixed sound, unlike Minecraft, which returns the sound chosen when the
     * instance is resolved.
     */
    @Override public Sound m_5891_() { return DEFAULT_SOUND; }
    @Override public float m_7769_() { return f_119573_; }
    @Override public float m_7783_() { return f_119574_; }
    @Override public double m_7772_() { return f_119575_; }
    @Override public double m_7780_() { return f_119576_; }
    @Override public double m_7778_() { return f_119577_; }
    @Override public Attenuation m_7438_() { return f_119580_; }
    @Override public boolean m_7796_() { return f_119582_; }
}
