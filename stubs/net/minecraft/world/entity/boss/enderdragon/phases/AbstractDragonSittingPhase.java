// Stand-in for Minecraft's AbstractDragonSittingPhase: a phase in which the dragon sits.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public abstract class AbstractDragonSittingPhase extends AbstractDragonPhaseInstance {
    public AbstractDragonSittingPhase(EnderDragon dragon) { super(dragon); }

    @Override public boolean m_7080_() { return true; }
}
