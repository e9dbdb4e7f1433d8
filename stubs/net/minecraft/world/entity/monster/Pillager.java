// Stand-in for Minecraft's Pillager: an AbstractIllager; no crossbow, raid buffs or sounds.
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pillager extends AbstractIllager {
    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    @Override public void m_7895_(int wave, boolean unused) {}
    @Override public SoundEvent m_7930_() { return null; }
}
