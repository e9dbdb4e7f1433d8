// Stand-in for Forge's CriticalHitEvent: whether a player's hit is critical (Result) and its damage modifier.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.HasResult;

@HasResult
public class CriticalHitEvent extends PlayerEvent {
    private float damageModifier;
    private final float oldDamageModifier;
    private final Entity target;
    private final boolean vanillaCritical;

    public CriticalHitEvent(Player player, Entity target, float damageModifier, boolean vanillaCritical) {
        super(player);
        this.target = target;
        this.damageModifier = this.oldDamageModifier = damageModifier;
        this.vanillaCritical = vanillaCritical;
    }

    public Entity getTarget() { return target; }

    public void setDamageModifier(float v) { damageModifier = v; }

    public float getDamageModifier() { return damageModifier; }

    public float getOldDamageModifier() { return oldDamageModifier; }

    public boolean isVanillaCritical() { return vanillaCritical; }
}
