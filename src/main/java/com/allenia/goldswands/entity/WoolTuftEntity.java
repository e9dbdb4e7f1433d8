/*
 * A thrown projectile that flies almost straight, passes through Baabees except Queen Baabees
 * other than its shooter, and on an entity hit deals its stored damage and grants Slowness II for
 * three seconds through ModEffectStacking. On any impact the server sends a particle burst and
 * removes the projectile.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** Wool tuft shot by Queen Baabee's Wool Volley. Deals damage and applies Slowness II. */
public class WoolTuftEntity extends ThrowableItemProjectile {

    /**
     * Stays 2 for projectiles made with the two-argument constructor; the shooter constructor
     * replaces it.
     */
    private float damage = 2f;

    public WoolTuftEntity(EntityType<? extends WoolTuftEntity> type, Level level) {
        super(type, level);
    }

    public WoolTuftEntity(Level level, LivingEntity owner, float damage) {
        super(ModEntities.WOOL_TUFT.get(), owner, level);
        this.damage = damage;
    }

    @Override
    protected Item m_7881_() { return Items.f_41870_; }

    @Override
    protected float m_7139_() { return 0.01F; } // near-straight flight

    @Override
    protected boolean m_5603_(Entity target) {
        // Baabees are not hit, except Queen Baabees other than the shooter.
        return super.m_5603_(target) && (!(target instanceof BaabeeKind)
                || (target instanceof QueenBaabeeEntity && target != this.m_19749_()));
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity target = result.m_82443_();
        // The damage source names this tuft and its owner as the causes.
        target.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), damage);
        if (target instanceof LivingEntity living) {
            // 60 ticks at amplifier 1 gives three seconds of Slowness II, granted under the key
            // "queen_baabee_wool_volley".
            ModEffectStacking.grant(living, "queen_baabee_wool_volley",
                    new MobEffectInstance(MobEffects.f_19597_, 20 * 3, 1));
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Particles and removal happen only on the server, after super has handled the hit, for
        // block and entity hits alike.
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50041_.m_49966_()),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 10, 0.2, 0.2, 0.2, 0.05);
            this.m_146870_();
        }
    }
}
