// Stand-in for Forge's LivingFallEvent: a living entity lands; distance and damage multiplier changeable (cancelable).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingFallEvent extends LivingEvent {
    private float distance;
    private float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() { return distance; }

    public void setDistance(float v) { distance = v; }

    public float getDamageMultiplier() { return damageMultiplier; }

    public void setDamageMultiplier(float v) { damageMultiplier = v; }
}
