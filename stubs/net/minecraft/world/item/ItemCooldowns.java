// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns counted in the owner's ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean m_41519_(Item item) { return percent(item) > 0.0F; }

    private float percent(Item item) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float total = c[1] - c[0];
        float left = c[1] - tickCount;
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /**
     * Unlike the game's class, starting a cooldown here or expiring one in the tick calls no hook.
     */
    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new int[] {tickCount, tickCount + ticks}); }
    public void addCooldown(Item item, int ticks) { m_41524_(item, ticks); }

    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }
}
