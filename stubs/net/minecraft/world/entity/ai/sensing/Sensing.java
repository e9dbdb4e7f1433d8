// Stand-in for Minecraft's Sensing: line of sight is taken as clear (no terrain ray casts).
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    public boolean m_148306_(Entity other) { return other.m_9236_() == mob.m_9236_(); }
}
