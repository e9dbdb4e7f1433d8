// Stand-in for Minecraft's Witch: a Raider; no potion throwing, raid buffs or sounds.
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Witch extends Raider {
    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    @Override public void m_7895_(int wave, boolean unused) {}
    @Override public SoundEvent m_7930_() { return null; }
}
