// Stand-in for Minecraft's AbstractDragonPhaseInstance: a phase that holds its dragon and does nothing by default; no flight paths.
package net.minecraft.world.entity.boss.enderdragon.phases;

import javax.annotation.Nullable;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractDragonPhaseInstance implements DragonPhaseInstance {
    protected final EnderDragon f_31176_;

    public AbstractDragonPhaseInstance(EnderDragon dragon) { this.f_31176_ = dragon; }

    @Override public boolean m_7080_() { return false; }
    @Override public void m_6989_() {}
    @Override public void m_6991_() {}
    @Override public void m_7083_() {}
    @Override public void m_7081_() {}
    @Override public float m_7089_() { return 0.6F; }
    @Nullable @Override public Vec3 m_5535_() { return null; }
}
