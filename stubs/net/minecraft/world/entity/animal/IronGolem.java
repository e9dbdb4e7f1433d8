// Stand-in for Minecraft's IronGolem: a golem with the iron golem attributes and a player-made flag.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class IronGolem extends PathfinderMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    private boolean playerCreated;

    public static AttributeSupplier.Builder m_28883_() { return net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22276_, 100.0).m_22268_(Attributes.f_22279_, 0.25).m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22281_, 15.0); }
    public void m_28885_(boolean playerCreated) { this.playerCreated = playerCreated; }
    private int offerFlowerTick;
    /**
     * Only sets the 400-tick timer; the game also broadcasts an entity event so clients show the
     * flower.
     */
    public void m_28887_(boolean offer) { offerFlowerTick = offer ? 400 : 0; }
}
