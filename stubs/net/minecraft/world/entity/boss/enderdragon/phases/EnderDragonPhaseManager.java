// Stand-in for Minecraft's EnderDragonPhaseManager: the dragon's current phase and one instance per phase kind.
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhaseManager {
    private final EnderDragon dragon;
    private final Map<EnderDragonPhase<?>, DragonPhaseInstance> phases = new HashMap<>();
    private DragonPhaseInstance currentPhase;

    public EnderDragonPhaseManager(EnderDragon dragon) {
        this.dragon = dragon;
        m_31416_(EnderDragonPhase.f_31387_);
    }

    /**
     * Unlike the game, the new phase's id is not sent to clients through the dragon's synced data.
     */
    public void m_31416_(EnderDragonPhase<?> phase) {
        if (currentPhase != null && phase == currentPhase.m_7309_()) return;
        if (currentPhase != null) currentPhase.m_7081_();
        currentPhase = m_31418_(phase);
        currentPhase.m_7083_();
    }

    public DragonPhaseInstance m_31415_() { return currentPhase; }

    @SuppressWarnings("unchecked")
    public <T extends DragonPhaseInstance> T m_31418_(EnderDragonPhase<T> phase) {
        return (T) phases.computeIfAbsent(phase, p -> p.m_31392_(dragon));
    }
}
