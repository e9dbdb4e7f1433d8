// Stand-in for Minecraft's RandomStrollGoal: every so often walks toward a random spot within 10 blocks across and 7 up or down with a block under it to stand on (LandRandomPos; straight-line navigation).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    protected double f_25726_, f_25727_, f_25728_;
    protected final double f_25729_;
    protected int f_25730_;

    public RandomStrollGoal(PathfinderMob mob, double speed) { this(mob, speed, 120); }

    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
        this.f_25725_ = mob;
        this.f_25729_ = speed;
        this.f_25730_ = interval;
        m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override public boolean m_8036_() {
        // Unlike Minecraft, this stub keeps no idle-time check and no forced trigger; only the
        // random roll gates a stroll.
        if (f_25725_.m_20160_() || f_25725_.m_217043_().m_188503_(m_186073_(f_25730_)) != 0) return false;
        Vec3 pos = m_7037_();
        if (pos == null) return false;
        f_25726_ = pos.f_82479_; f_25727_ = pos.f_82480_; f_25728_ = pos.f_82481_;
        return true;
    }

    @Nullable protected Vec3 m_7037_() {
        // Minecraft's plain stroll uses DefaultRandomPos here, not LandRandomPos.
        return LandRandomPos.m_148488_(f_25725_, 10, 7);
    }

    @Override public boolean m_8045_() { return !f_25725_.m_21573_().m_26571_() && !f_25725_.m_20160_(); }
    @Override public void m_8056_() { f_25725_.m_21573_().m_26519_(f_25726_, f_25727_, f_25728_, f_25729_); }
    @Override public void m_8041_() { f_25725_.m_21573_().m_26573_(); super.m_8041_(); }

    public void m_25746_(int interval) { f_25730_ = interval; }
}
