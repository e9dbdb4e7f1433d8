// Stand-in for Minecraft's DragonStrafePlayerPhase: keeps the entity the dragon strafes.
package net.minecraft.world.entity.boss.enderdragon.phases;

import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonStrafePlayerPhase extends AbstractDragonPhaseInstance {
    @Nullable private LivingEntity attackTarget;

    public DragonStrafePlayerPhase(EnderDragon dragon) { super(dragon); }

    /**
     * Only stores it; the game also plots a path to it.
     */
    public void m_31358_(LivingEntity target) { attackTarget = target; }
    @Override public EnderDragonPhase<DragonStrafePlayerPhase> m_7309_() { return EnderDragonPhase.f_31378_; }
}
