// Stand-in for Minecraft's Sheep: an Animal with the fleece colours; no shearing or wool.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return (AgeableMob) m_6095_().m_20615_(level); }

    /** The fleece colour of a dye, as RGB fractions. */
    public static float[] m_29829_(net.minecraft.world.item.DyeColor color) { return color.m_41068_(); }
}
