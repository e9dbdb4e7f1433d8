// Stand-in for Minecraft's Hoglin: an Animal that can be made immune to zombification; no conversion.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal implements Enemy {
    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
    }

    /**
     * A bred hoglin is not made persistent here, unlike in Minecraft.
     */
    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return (AgeableMob) m_6095_().m_20615_(level); }

    private boolean immuneToZombification;

    public void m_34564_(boolean immune) { immuneToZombification = immune; }
}
