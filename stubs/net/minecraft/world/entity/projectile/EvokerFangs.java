// Stand-in for Minecraft's EvokerFangs: waits its warmup, then bites living entities in its box for 6 magic damage and goes away.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity implements TraceableEntity {
    private static final EntityType<EvokerFangs> TYPE = EntityType.Builder.<EvokerFangs>m_20704_(EvokerFangs::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.5F, 0.8F).m_20712_("evoker_fangs");
    @Nullable private LivingEntity owner;
    private int warmupDelayTicks, lifeTicks = 22;
    private boolean bit;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) { super(type, level); }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmup, LivingEntity owner) {
        this(TYPE, level);
        this.warmupDelayTicks = warmup;
        m_36938_(owner);
        m_146922_(yRot * (180.0F / (float) Math.PI));
        m_6034_(x, y, z);
    }

    public void m_36938_(@Nullable LivingEntity owner) { this.owner = owner; }
    @Nullable public LivingEntity m_19749_() { return owner; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (--warmupDelayTicks < 0) {
            // Bites on the first tick after the warmup, unlike Minecraft, which bites when the
            // counter reaches -8 and sends its spike event.
            if (!bit) {
                bit = true;
                for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(0.2, 0.0, 0.2), x -> x instanceof LivingEntity)) {
                    LivingEntity target = (LivingEntity) e;
                    // The owner's allies are not spared here, unlike Minecraft.
                    if (!target.m_6084_() || target.m_20147_() || target == owner) continue;
                    target.m_6469_(m_269291_().m_269104_(this, owner), 6.0F);
                }
            }
            if (--lifeTicks < 0) m_146870_();
        }
    }
}
