// Stand-in for Minecraft's DragonChargePlayerPhase: keeps the point the dragon charges at.
package net.minecraft.world.entity.boss.enderdragon.phases;

import javax.annotation.Nullable;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

public class DragonChargePlayerPhase extends AbstractDragonPhaseInstance {
    @Nullable private Vec3 targetLocation;

    public DragonChargePlayerPhase(EnderDragon dragon) { super(dragon); }

    /**
     * Beginning the phase does not clear this target here, unlike the game.
     */
    public void m_31207_(Vec3 target) { targetLocation = target; }
    @Nullable @Override public Vec3 m_5535_() { return targetLocation; }
    @Override public float m_7089_() { return 3.0F; }
    @Override public EnderDragonPhase<DragonChargePlayerPhase> m_7309_() { return EnderDragonPhase.f_31385_; }
}
