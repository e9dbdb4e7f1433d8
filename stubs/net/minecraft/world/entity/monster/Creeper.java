// Stand-in for Minecraft's Creeper: a Monster that can be powered and explodes when told; no fuse.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster implements net.minecraft.world.entity.PowerableMob {
    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    private boolean powered;

    public boolean m_7090_() { return powered; }
    /** Explodes at once (through the level's explode) and goes away. */
    void m_32315_() {
        if (m_9236_().f_46443_) return;
        m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 3.0F * (powered ? 2.0F : 1.0F), net.minecraft.world.level.Level.ExplosionInteraction.MOB);
        m_146870_();
    }
}
