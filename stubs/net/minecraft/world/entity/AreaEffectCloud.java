// Stand-in for Minecraft's AreaEffectCloud: radius, duration, wait time, owner, particle and effects; applies its effects to living entities inside every 5 ticks.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity implements TraceableEntity {
    private static final EntityType<AreaEffectCloud> TYPE = EntityType.Builder.<AreaEffectCloud>m_20704_(AreaEffectCloud::new, MobCategory.MISC).m_20699_(6.0F, 0.5F).m_20712_("area_effect_cloud");
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3.0F;
    private int duration = 600, waitTime = 20;
    @Nullable private LivingEntity owner;
    @Nullable private ParticleOptions particle;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(TYPE, level);
        m_6034_(x, y, z);
    }

    public void m_19712_(float radius) { this.radius = radius; }
    public void m_19734_(int duration) { this.duration = duration; }
    public void m_19740_(int waitTime) { this.waitTime = waitTime; }
    public void m_19716_(MobEffectInstance effect) { effects.add(effect); }
    public void m_19718_(@Nullable LivingEntity owner) { this.owner = owner; }
    @Nullable public LivingEntity m_19749_() { return owner; }
    public void m_19724_(ParticleOptions particle) { this.particle = particle; }
    @Nullable public ParticleOptions m_19745_() { return particle; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (f_19797_ >= waitTime + duration) { m_146870_(); return; }
        if (f_19797_ < waitTime || f_19797_ % 5 != 0) return;
        for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(radius, 0.0, radius), x -> x instanceof LivingEntity)) {
            LivingEntity living = (LivingEntity) e;
            double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > radius * radius) continue;
            // Unlike the game, an entity is hit again at every 5-tick pulse with no reapplication
            // delay. Nothing shrinks the radius or duration with use. Instant effects are added as
            // instances instead of being applied at once.
            for (MobEffectInstance effect : effects) living.m_147207_(new MobEffectInstance(effect), this);
        }
    }
}
