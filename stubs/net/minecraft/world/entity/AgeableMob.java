// Stand-in for Minecraft's AgeableMob: a PathfinderMob with an age (negative while a baby) that grows each tick.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    @Nullable public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob partner);

    public int m_146764_() { return age; }
    public void m_146762_(int age) { this.age = age; }
    @Override public boolean m_6162_() { return age < 0; }
    /** A baby grows up by the given seconds. */
    public void m_146758_(int seconds) { if (age < 0) m_146762_(Math.min(0, age + seconds * 20)); }

    @Override public void m_8107_() {
        super.m_8107_();
        if (m_6084_() && !m_9236_().f_46443_) {
            if (age < 0) age++;
            else if (age > 0) age--;
        }
    }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("Age", age); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); age = tag.m_128451_("Age"); }
}
