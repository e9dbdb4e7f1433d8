// Stand-in for Minecraft's SoundInstance: what a playing sound reports (position, volume, attenuation); no audio.
package net.minecraft.client.resources.sounds;

import net.minecraft.util.RandomSource;

public interface SoundInstance {
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    Sound m_5891_();

    float m_7769_();

    float m_7783_();

    double m_7772_();

    double m_7780_();

    double m_7778_();

    Attenuation m_7438_();

    boolean m_7796_();

    default boolean m_7767_() {
        return true;
    }

    default boolean m_7784_() {
        return false;
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
