// Stand-in for Minecraft's PowerableMob: a mob with a powered state.
package net.minecraft.world.entity;

public interface PowerableMob {
    boolean m_7090_();
}
