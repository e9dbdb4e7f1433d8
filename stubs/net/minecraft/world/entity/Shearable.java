// Stand-in for Minecraft's Shearable: a mob that can be sheared.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundSource;

public interface Shearable {
    void m_5851_(SoundSource source);
    boolean m_6220_();
}
