// Stand-in for Minecraft's SpellcasterIllager: an illager with a spell being cast and its casting time, with the game's use-spell and casting goals.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public abstract class SpellcasterIllager extends AbstractIllager {
    protected int f_33720_;
    private IllagerSpell currentSpell = IllagerSpell.NONE;

    protected SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) {
        super(type, level);
    }

    /**
     * On the client this reads a plain field rather than synced data as the game's class does, so
     * a client only sees a spell set on its own copy.
     */
    public boolean m_33736_() { return m_9236_().f_46443_ ? currentSpell != IllagerSpell.NONE : f_33720_ > 0; }
    public void m_33727_(IllagerSpell spell) { currentSpell = spell; }
    protected int m_33738_() { return f_33720_; }
    protected abstract SoundEvent m_7894_();

    @Override protected void m_8024_() {
        super.m_8024_();
        if (f_33720_ > 0) f_33720_--;
    }

    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); f_33720_ = tag.m_128451_("SpellTicks"); }
    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("SpellTicks", f_33720_); }

    /**
     * Unlike the game's enum, the spells carry no id or particle colour.
     */
    public enum IllagerSpell { NONE, SUMMON_VEX, FANGS, WOLOLO, DISAPPEAR, BLINDNESS }

    protected class SpellcasterCastingSpellGoal extends Goal {
        public SpellcasterCastingSpellGoal() { m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        /** The outer illager passed by hand, as files written against a decompiled view do. */
        public SpellcasterCastingSpellGoal(SpellcasterIllager owner) { this(); }

        @Override public boolean m_8036_() { return m_33738_() > 0; }
        @Override public void m_8056_() { super.m_8056_(); m_21573_().m_26573_(); }
        @Override public void m_8041_() { super.m_8041_(); m_33727_(IllagerSpell.NONE); }
        @Override public void m_8037_() { if (m_5448_() != null) m_21563_().m_24960_(m_5448_(), m_8085_(), m_8132_()); }
    }

    protected abstract class SpellcasterUseSpellGoal extends Goal {
        protected int f_33774_;
        protected int f_33775_;

        protected SpellcasterUseSpellGoal() {}

        /** The outer illager passed by hand, as files written against a decompiled view do; it is the enclosing instance anyway. */
        protected SpellcasterUseSpellGoal(SpellcasterIllager owner) {}

        @Override public boolean m_8036_() {
            LivingEntity target = m_5448_();
            if (target == null || !target.m_6084_() || m_33736_()) return false;
            return f_19797_ >= f_33775_;
        }

        @Override public boolean m_8045_() {
            LivingEntity target = m_5448_();
            return target != null && target.m_6084_() && f_33774_ > 0;
        }

        /**
         * Unlike the game's class, the preparation sound is never played here.
         */
        @Override public void m_8056_() {
            f_33774_ = m_183277_(m_8069_());
            f_33720_ = m_8089_();
            f_33775_ = f_19797_ + m_8067_();
            m_33727_(m_7269_());
        }

        @Override public void m_8037_() {
            if (--f_33774_ == 0) {
                m_8130_();
                m_5496_(m_7894_(), 1.0F, 1.0F);
            }
        }

        protected abstract void m_8130_();
        protected int m_8069_() { return 20; }
        protected abstract int m_8089_();
        protected abstract int m_8067_();
        @Nullable protected abstract SoundEvent m_7030_();
        protected abstract IllagerSpell m_7269_();
    }
}
