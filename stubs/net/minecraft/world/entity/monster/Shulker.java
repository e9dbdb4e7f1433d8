// Stand-in for Minecraft's Shulker: a golem-like PathfinderMob with a peek amount; no shell or teleporting.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Shulker extends PathfinderMob implements Enemy {
    public Shulker(EntityType<? extends Shulker> type, Level level) {
        super(type, level);
    }

    private int peek;
    private float currentPeek;

    public static AttributeSupplier.Builder m_33477_() { return net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 30.0); }
    void m_33418_(int peek) { this.peek = peek; }
    /** Moves the shown peek amount a step towards the set one; true if it moved. */
    private boolean updatePeekAmount() {
        float target = peek * 0.01F;
        if (currentPeek == target) return false;
        currentPeek = currentPeek > target ? Math.max(target, currentPeek - 0.05F) : Math.min(target, currentPeek + 0.05F);
        return true;
    }
}
