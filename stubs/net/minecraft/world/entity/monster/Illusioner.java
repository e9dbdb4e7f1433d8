// Stand-in for Minecraft's Illusioner; a SpellcasterIllager with no spells or sounds of its own.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Illusioner extends SpellcasterIllager {
    public Illusioner(EntityType<? extends Illusioner> type, Level level) {
        super(type, level);
    }

    @Override public void m_7895_(int wave, boolean unused) {}
    @Override public net.minecraft.sounds.SoundEvent m_7930_() { return null; }
    @Override protected net.minecraft.sounds.SoundEvent m_7894_() { return null; }
}
