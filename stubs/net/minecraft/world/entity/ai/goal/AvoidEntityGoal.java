// Stand-in for Minecraft's AvoidEntityGoal: runs straight away from the nearest matching entity within range.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob f_25015_;
    protected final float f_25017_;
    protected final Class<T> f_25020_;
    private final double walkSpeed, sprintSpeed;
    private final Predicate<LivingEntity> avoidPredicate;
    @Nullable protected T f_25016_;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> type, float range, double walkSpeed, double sprintSpeed) { this(mob, type, e -> true, range, walkSpeed, sprintSpeed); }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> type, float range, double walkSpeed, double sprintSpeed, Predicate<LivingEntity> predicate) {
        this(mob, type, predicate, range, walkSpeed, sprintSpeed);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> type, Predicate<LivingEntity> predicate, float range, double walkSpeed, double sprintSpeed) {
        this.f_25015_ = mob;
        this.f_25020_ = type;
        this.avoidPredicate = predicate;
        this.f_25017_ = range;
        this.walkSpeed = walkSpeed;
        this.sprintSpeed = sprintSpeed;
        m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override public boolean m_8036_() {
        f_25016_ = null;
        double best = f_25017_ * f_25017_;
        for (Entity e : f_25015_.m_9236_().m_6249_(f_25015_, f_25015_.m_20191_().m_82377_(f_25017_, 3.0, f_25017_), f_25020_::isInstance)) {
            T t = f_25020_.cast(e);
            double d = f_25015_.m_20280_(t);
            if (d < best && avoidPredicate.test(t) && t.m_6084_() && !t.m_5833_()) { best = d; f_25016_ = t; }
        }
        return f_25016_ != null;
    }

    @Override public boolean m_8045_() { return f_25016_ != null && !f_25015_.m_21573_().m_26571_(); }

    @Override public void m_8056_() {
        // This stub always runs 8 blocks straight away and picks the speed once. Minecraft picks a
        // reachable random spot away from the threat, gives up when no path is found, and re-picks
        // walk or sprint speed each tick.
        Vec3 away = f_25015_.m_20182_().m_82546_(f_25016_.m_20182_()).m_82541_().m_82490_(8.0);
        Vec3 to = f_25015_.m_20182_().m_82549_(away);
        f_25015_.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, f_25015_.m_20280_(f_25016_) < 49.0 ? sprintSpeed : walkSpeed);
    }

    @Override public void m_8041_() { f_25016_ = null; }
}
