// Stand-in for Minecraft's Bee: an arthropod Animal with anger and a stung flag; no pollinating or hive.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft, flowers are not its food here, so feeding it never puts it in love.
 */
public class Bee extends Animal implements net.minecraft.world.entity.NeutralMob {
    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    @Override public net.minecraft.world.entity.MobType m_6336_() { return net.minecraft.world.entity.MobType.f_21642_; }

    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return (AgeableMob) m_6095_().m_20615_(level); }

    private int remainingPersistentAngerTime;
    @javax.annotation.Nullable private java.util.UUID persistentAngerTarget;
    private boolean hasStung;

    public boolean m_27857_() { return hasStung; }
    void m_27925_(boolean stung) { hasStung = stung; }
    @Override public int m_6784_() { return remainingPersistentAngerTime; }
    @Override public void m_7870_(int ticks) { remainingPersistentAngerTime = ticks; }
    @javax.annotation.Nullable @Override public java.util.UUID m_6120_() { return persistentAngerTarget; }
    @Override public void m_6925_(@javax.annotation.Nullable java.util.UUID target) { persistentAngerTarget = target; }
    /**
     * This stub gives 400 to 799 ticks, while Minecraft gives 400 to 780.
     */
    @Override public void m_6825_() { m_7870_(400 + f_19796_.m_188503_(400)); }
}
