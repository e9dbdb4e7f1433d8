// Stand-in for Minecraft's Allay: a PathfinderMob with a one-slot inventory; no item collecting.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Allay extends PathfinderMob {
    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    private final net.minecraft.world.SimpleContainer inventory = new net.minecraft.world.SimpleContainer(1);

    public net.minecraft.world.SimpleContainer m_35311_() { return inventory; }
}
