// Stand-in for Minecraft's WitherSkull: hurts and withers what it hits, then explodes; the dangerous flag is kept in synced data.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class WitherSkull extends AbstractHurtingProjectile {
    private static final EntityType<WitherSkull> TYPE = EntityType.Builder.<WitherSkull>m_20704_(WitherSkull::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.3125F, 0.3125F).m_20712_("wither_skull");
    private static final EntityDataAccessor<Boolean> DATA_DANGEROUS = SynchedEntityData.m_135353_(WitherSkull.class, EntityDataSerializers.f_135035_);

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) { super(type, level); }
    public WitherSkull(Level level, LivingEntity shooter, double dx, double dy, double dz) { super(TYPE, shooter, dx, dy, dz, level); }

    @Override protected void m_8097_() { f_19804_.m_135372_(DATA_DANGEROUS, false); }
    public boolean m_37635_() { return f_19804_.m_135370_(DATA_DANGEROUS); }
    public void m_37629_(boolean dangerous) { f_19804_.m_135381_(DATA_DANGEROUS, dangerous); }
    @Override protected float m_6884_() { return m_37635_() ? 0.73F : super.m_6884_(); }

    @Override public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    @Override protected void m_5790_(EntityHitResult result) {
        if (m_9236_().f_46443_ || !(result.m_82443_() instanceof LivingEntity target)) return;
        // Here the wither effect lasts 200 ticks at any difficulty; the game gives none on easy
        // and longer on hard, heals the owner by 5 when the hit kills, and an ownerless skull
        // deals 5 magic damage.
        if (target.m_6469_(m_269291_().m_269453_(this, m_19749_()), 8.0F)) target.m_147207_(new MobEffectInstance(MobEffects.f_19615_, 200, 1), m_19749_());
    }

    @Override protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!m_9236_().f_46443_) {
            m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 1.0F, Level.ExplosionInteraction.MOB);
            m_146870_();
        }
    }
}
