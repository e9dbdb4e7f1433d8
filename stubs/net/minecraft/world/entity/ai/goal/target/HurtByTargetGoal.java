// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob, optionally alerting mobs of its kind nearby.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY_TARGETING = TargetingConditions.m_148352_();
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override public boolean m_8036_() {
        LivingEntity attacker = f_26135_.m_21188_();
        if (f_26135_.m_21213_() == timestamp || attacker == null) return false;
        for (Class<?> c : toIgnoreDamage) if (c.isAssignableFrom(attacker.getClass())) return false;
        return m_26150_(attacker, HURT_BY_TARGETING);
    }

    /**
     * Unlike Minecraft, which keeps the classes given and leaves mobs of those classes unalerted,
     * this stub ignores them and only switches alerting on.
     */
    public HurtByTargetGoal m_26044_(Class<?>... unused) { alertSameType = true; return this; }

    @Override public void m_8056_() {
        f_26135_.m_6710_(f_26135_.m_21188_());
        f_26137_ = f_26135_.m_5448_();
        timestamp = f_26135_.m_21213_();
        if (alertSameType) {
            double range = m_7623_();
            for (net.minecraft.world.entity.Entity e : f_26135_.m_9236_().m_6249_(f_26135_, f_26135_.m_20191_().m_82377_(range, 10.0, range), x -> x.getClass() == f_26135_.getClass())) {
                Mob other = (Mob) e;
                if (other.m_5448_() == null && f_26137_ != null) other.m_6710_(f_26137_);
            }
        }
        super.m_8056_();
    }
}
