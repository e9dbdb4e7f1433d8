// Stand-in for Minecraft's ShulkerBullet: flies straight at its target and levitates what it hits; no path steering.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class ShulkerBullet extends Projectile {
    private static final EntityType<ShulkerBullet> TYPE = EntityType.Builder.<ShulkerBullet>m_20704_(ShulkerBullet::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.3125F, 0.3125F).m_20712_("shulker_bullet");
    @Nullable private Entity target;

    public ShulkerBullet(EntityType<? extends ShulkerBullet> type, Level level) { super(type, level); }

    public ShulkerBullet(Level level, LivingEntity shooter, Entity target, Direction.Axis axis) {
        this(TYPE, level);
        m_5602_(shooter);
        this.target = target;
        m_7678_(shooter.m_20185_(), shooter.m_20186_() + shooter.m_20206_() / 2.0, shooter.m_20189_(), shooter.m_146908_(), shooter.m_146909_());
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // With no living target the motion is kept as it is, unlike Minecraft, whose bullet then
        // falls by 0.04 each tick.
        if (target != null && target.m_6084_()) {
            m_20256_(target.m_20182_().m_82520_(0.0, target.m_20206_() / 2.0, 0.0).m_82546_(m_20182_()).m_82541_().m_82490_(0.15));
        }
        moveAndHit();
    }

    @Override protected void m_5790_(EntityHitResult result) {
        Entity hit = result.m_82443_();
        Entity owner = m_19749_();
        LivingEntity living = owner instanceof LivingEntity l ? l : null;
        if (hit.m_6469_(m_269291_().m_269299_(this, living), 4.0F) && hit instanceof LivingEntity victim) {
            // Passes a possibly null owner as the effect source, unlike Minecraft, which falls
            // back to the bullet itself.
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19620_, 200), owner);
        }
    }

    @Override protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        m_146870_();
    }
}
