// Stand-in for Minecraft's Frog: an Animal with the frog attributes; no tongue or jumping.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Frog extends Animal {
    public Frog(EntityType<? extends Frog> type, Level level) {
        super(type, level);
    }

    /**
     * Makes another frog of this type, whereas the game's frog returns no offspring and lays
     * frogspawn instead.
     */
    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return (AgeableMob) m_6095_().m_20615_(level); }

    private net.minecraft.world.entity.animal.FrogVariant variant = net.minecraft.world.entity.animal.FrogVariant.f_218185_;

    public void m_28464_(net.minecraft.world.entity.animal.FrogVariant variant) { this.variant = variant; }

    public static AttributeSupplier.Builder m_218525_() { return net.minecraft.world.entity.Mob.m_21552_().m_22268_(Attributes.f_22279_, 1.0).m_22268_(Attributes.f_22276_, 10.0).m_22268_(Attributes.f_22281_, 10.0); }
}
