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

    public static AttributeSupplier.Builder m_33477_() { return net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 30.0); }
    void m_33418_(int peek) { this.peek = peek; }
}
