/*
 * A thrown projectile that ignores BaabeeKind entities, damages whatever entity it hits by the
 * stored damage value, and gives living targets an 80-tick effect through ModEffectStacking under
 * a fixed key. On any impact, server side only, it also spawns 12 block particles, plays a sound
 * and removes itself.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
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

public class HoneyGlobEntity extends ThrowableItemProjectile {
    /**
     * Stays 1.0 when the entity is built through the type-only constructor; the thrower
     * constructor overwrites it with the caller's value.
     */
    private float damage = 1.0f;

    public HoneyGlobEntity(EntityType<? extends HoneyGlobEntity> type, Level level) {
        super(type, level);
    }

    public HoneyGlobEntity(Level level, LivingEntity thrower, float damage) {
        super(ModEntities.HONEY_GLOB.get(), thrower, level);
        this.damage = damage;
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42788_;
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // Adds the BaabeeKind exclusion on top of every rejection the superclass already makes, so
        // those entities are never hit.
        return super.m_5603_(target) && !(target instanceof BaabeeKind);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity target = result.m_82443_();
        // The damage source is built from this projectile and the entity from m_19749_(), and the
        // amount is the per-instance damage field.
        target.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), this.damage);
        if (target instanceof LivingEntity living) {
            // The fixed key is passed along with an 80-tick (4 second) effect at amplifier 1,
            // meaning level II.
            ModEffectStacking.grant(living, "baabee_larva_honey_glob",
                    new MobEffectInstance(MobEffects.f_19597_, 80, 1));
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Client copies skip this block, so particles, sound and removal happen once, from the
        // server.
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                            Blocks.f_50719_.m_49966_()), m_20185_(), m_20186_(), m_20189_(),
                    12, 0.2, 0.2, 0.2, 0.05);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11968_, m_5720_(), 1.0f, 1.2f);
            // Removal comes after the particles and sound, because those read this entity's
            // position.
            m_146870_();
        }
    }
}
