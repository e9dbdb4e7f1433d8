// Stand-in for Minecraft's NearestAttackableTargetGoal: picks the nearest entity of a class in follow range that passes the test, at the game's random interval.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    @Nullable protected LivingEntity f_26050_;
    protected TargetingConditions f_26051_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) { this(mob, type, 10, mustSee, false, null); }
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, Predicate<LivingEntity> test) { this(mob, type, 10, mustSee, false, test); }
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, boolean mustReach) { this(mob, type, 10, mustSee, mustReach, null); }

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int randomInterval, boolean mustSee, boolean mustReach, @Nullable Predicate<LivingEntity> test) {
        super(mob, mustSee, mustReach);
        this.f_26048_ = type;
        this.f_26049_ = randomInterval <= 0 ? 0 : (randomInterval + 1) / 2;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
        this.f_26051_ = TargetingConditions.m_148352_().m_26883_(m_7623_()).m_26888_(test);
    }

    @Override public boolean m_8036_() {
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
        m_26073_();
        return f_26050_ != null;
    }

    protected AABB m_7255_(double range) { return f_26135_.m_20191_().m_82377_(range, 4.0, range); }

    protected void m_26073_() {
        f_26051_.m_26883_(m_7623_());
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // Unlike Minecraft, which looks for a player target among all of the level's players
        // within the conditions' range, this stub searches only this box for every type, so
        // players more than 4 blocks above or below are missed.
        for (net.minecraft.world.entity.Entity e : f_26135_.m_9236_().m_6249_(f_26135_, m_7255_(m_7623_()), f_26048_::isInstance)) {
            LivingEntity l = (LivingEntity) e;
            if (!f_26051_.m_26885_(f_26135_, l)) continue;
            // Minecraft measures distance from the mob's eye height; this stub measures from its
            // position.
            double d = f_26135_.m_20280_(l);
            if (d < bestDist) { bestDist = d; best = l; }
        }
        f_26050_ = best;
    }

    @Override public void m_8056_() {
        f_26135_.m_6710_(f_26050_);
        super.m_8056_();
    }
}
