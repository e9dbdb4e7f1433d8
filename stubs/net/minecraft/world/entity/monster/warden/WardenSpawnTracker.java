// Stand-in for Minecraft's WardenSpawnTracker: the warning level and its cooldowns; no warden spawning.
package net.minecraft.world.entity.monster.warden;

public class WardenSpawnTracker {
    private int ticksSinceLastWarning, warningLevel, cooldownTicks;

    public WardenSpawnTracker(int ticksSinceLastWarning, int warningLevel, int cooldownTicks) {
        this.ticksSinceLastWarning = ticksSinceLastWarning;
        this.warningLevel = warningLevel;
        this.cooldownTicks = cooldownTicks;
    }

    public void m_219593_() {
        ticksSinceLastWarning = 0;
        warningLevel = 0;
        cooldownTicks = 0;
    }
}
