/*
 * Runs a short-lived training projectile. It deals a fixed 6 damage of the goldswands
 * training_wand damage type to any living target other than its owner and swaps the usual hit push
 * for a weak one of strength 0.2. On any impact it bursts into item particles and then ends.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class TrainingWandProjectile extends ThrowableItemProjectile {
    /**
     * Key into the damage type registry; m_5790_ looks it up to a Holder on every hit instead of
     * storing one.
     */
    public static final ResourceKey<DamageType> DAMAGE_TYPE = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("goldswands", "training_wand")
    );

    private static final float DAMAGE = 6.0F;
    private static final double KNOCKBACK = 0.2D;
    /**
     * Compared with f_19797_ only when m_5776_ is false; the projectile ends on the first call
     * where that value passes 20.
     */
    private static final int LIFETIME_TICKS = 20;

    public TrainingWandProjectile(EntityType<? extends TrainingWandProjectile> type, Level level) {
        super(type, level);
    }

    public TrainingWandProjectile(Level level, LivingEntity owner) {
        super(ModEntities.TRAINING_WAND_PROJECTILE.get(), owner, level);
    }

    protected Item m_7881_() {
        return Items.f_42749_;
    }

    protected float m_7139_() {
        return 0.0F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_() && this.f_19797_ > LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        Entity target = hit.m_82443_();
        // On the client, and for targets that are not living, the hit does nothing beyond the
        // superclass behaviour.
        if (this.m_9236_().m_5776_() || !(target instanceof LivingEntity livingTarget)) {
            return;
        }
        if (livingTarget == this.m_19749_()) {
            return;
        }
        Holder<DamageType> damageType = this.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(DAMAGE_TYPE);
        // Captured before m_6469_ so the push below starts from the target's velocity before the
        // hit.
        Vec3 beforeDamageVelocity = livingTarget.m_20184_();
        boolean hurt = livingTarget.m_6469_(
                new DamageSource(damageType, this, this.m_19749_()),
                DAMAGE
        );
        // Needs an owner, because the direction of the push comes from the owner's position.
        if (hurt && this.m_19749_() != null) {
            // Replace the hit's default knockback with a light push away from the owner.
            livingTarget.m_20256_(beforeDamageVelocity);
            livingTarget.m_147240_(KNOCKBACK, this.m_19749_().m_20185_() - livingTarget.m_20185_(), this.m_19749_().m_20189_() - livingTarget.m_20189_());
        }
    }

    /**
     * Runs for any hit result: it sends six item particles of the same item that m_7881_ returns
     * and then calls m_146870_ on the server, so an impact ends the projectile whether or not
     * damage landed.
     */
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_8767_(
                new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42749_)),
                this.m_20185_(),
                this.m_20186_(),
                this.m_20189_(),
                6,
                0.05D,
                0.05D,
                0.05D,
                0.05D
        );
        this.m_146870_();
    }
}
