// Stand-in for Minecraft's Vex: a Monster with an owner, a bound origin and a limited life (hurt each tick once it runs out).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Vex extends Monster implements net.minecraft.world.entity.TraceableEntity {
    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
    }

    @javax.annotation.Nullable private net.minecraft.world.entity.Mob owner;
    @javax.annotation.Nullable private net.minecraft.core.BlockPos boundOrigin;
    private boolean hasLimitedLife;
    private int limitedLifeTicks;

    public void m_33994_(net.minecraft.world.entity.Mob owner) { this.owner = owner; }
    @javax.annotation.Nullable public net.minecraft.world.entity.Mob m_19749_() { return owner; }
    public void m_34033_(@javax.annotation.Nullable net.minecraft.core.BlockPos pos) { boundOrigin = pos; }
    public void m_33987_(int ticks) { hasLimitedLife = true; limitedLifeTicks = ticks; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (hasLimitedLife && --limitedLifeTicks <= 0 && !m_9236_().f_46443_) m_6469_(m_269291_().m_269063_(), 1.0F);
    }
}
