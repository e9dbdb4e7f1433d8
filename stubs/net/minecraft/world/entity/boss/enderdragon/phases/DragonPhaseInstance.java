// Stand-in for Minecraft's DragonPhaseInstance: one behaviour state of the ender dragon.
package net.minecraft.world.entity.boss.enderdragon.phases;

import javax.annotation.Nullable;
import net.minecraft.world.phys.Vec3;

public interface DragonPhaseInstance {
    boolean m_7080_();
    void m_6989_();
    void m_6991_();
    void m_7083_();
    void m_7081_();
    float m_7089_();
    @Nullable Vec3 m_5535_();
    EnderDragonPhase<? extends DragonPhaseInstance> m_7309_();
}
