// Stand-in for Minecraft's LookAtPlayerGoal: now and then looks at the nearest entity of a class within range for a while.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    @Nullable protected Entity f_25513_;
    protected final float f_25514_;
    private int lookTime;
    protected final float f_25516_;
    protected final Class<? extends LivingEntity> f_25517_;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float range) { this(mob, type, range, 0.02F); }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float range, float probability) {
        this.f_25512_ = mob;
        this.f_25517_ = type;
        this.f_25514_ = range;
        this.f_25516_ = probability;
        m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override public boolean m_8036_() {
        if (f_25512_.m_217043_().m_188501_() >= f_25516_) return false;
        // When no entity of the class is in range, this stub still starts on the mob's own target.
        // Minecraft replaces it with the nearest-entity result and fails when that is null.
        if (f_25512_.m_5448_() != null) f_25513_ = f_25512_.m_5448_();
        double best = f_25514_ * f_25514_;
        for (Entity e : f_25512_.m_9236_().m_6249_(f_25512_, f_25512_.m_20191_().m_82377_(f_25514_, 3.0, f_25514_), f_25517_::isInstance)) {
            double d = f_25512_.m_20280_(e);
            if (d < best) { best = d; f_25513_ = e; }
        }
        return f_25513_ != null;
    }

    @Override public boolean m_8045_() {
        return f_25513_ != null && f_25513_.m_6084_() && f_25512_.m_20280_(f_25513_) <= f_25514_ * f_25514_ && lookTime > 0;
    }

    @Override public void m_8056_() { lookTime = m_183277_(40 + f_25512_.m_217043_().m_188503_(40)); }
    @Override public void m_8041_() { f_25513_ = null; }
    @Override public void m_8037_() {
        if (f_25513_ == null || !f_25513_.m_6084_()) return;
        f_25512_.m_21563_().m_148051_(f_25513_);
        lookTime--;
    }
}
