/*
 * Every behaviour of the ball depends on its one spell field. On each server tick it may leave an
 * ash trail, a hit on a living target passes the spell to the slime that threw it, and any impact
 * plays a burst and a sound and then removes the ball. The spell is saved under its enum name and
 * read back on load.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A ball of acid hurled by an {@link AcidSlimeEntity}. It carries one
 * {@link AcidSlimeEntity.AimedSpell}; whatever living thing it strikes gets that spell through its
 * owner's {@code applyAimedSpell}. Other slimes are flown through.
 */
public class AcidSlimeBallEntity extends ThrowableItemProjectile {

    /**
     * This default gives a ball built by the type-only constructor a spell before any saved tag is
     * read.
     */
    private AcidSlimeEntity.AimedSpell spell = AcidSlimeEntity.AimedSpell.SPITBALL;

    public AcidSlimeBallEntity(EntityType<? extends AcidSlimeBallEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The slime passed in becomes the owner, and the hit handler later needs that owner to be an
     * AcidSlimeEntity.
     */
    public AcidSlimeBallEntity(Level level, AcidSlimeEntity owner, AcidSlimeEntity.AimedSpell spell) {
        super(ModEntities.ACID_SLIME_BALL.get(), owner, level);
        this.spell = spell;
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42518_;
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // Acid slimes are never hittable, so the ball passes through every slime, its thrower
        // included.
        return super.m_5603_(target) && !(target instanceof AcidSlimeEntity);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The check is on ServerLevel because sendParticles sends the trail to clients, so
        // client-side ticks add nothing.
        if (spell.ashTrail && m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(), 2, 0.05, 0.05, 0.05, 0.0);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // If the owner is gone or is not an acid slime, no spell is applied.
        if (result.m_82443_() instanceof LivingEntity target && m_19749_() instanceof AcidSlimeEntity slime) {
            slime.applyAimedSpell(spell, target);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // super sends an entity hit to the hit handler first, so the spell lands before the ball
        // is discarded below.
        super.m_6532_(result);
        if (m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123753_, m_20185_(), m_20186_(), m_20189_(), 8, 0.2, 0.2, 0.2, 0.05);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12388_, m_5720_(), 1.0F, 1.0F);
            m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Spell", spell.name());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        try {
            // A stored name that is not in the enum falls back to SPITBALL instead of failing the
            // load.
            spell = AcidSlimeEntity.AimedSpell.valueOf(tag.m_128461_("Spell"));
        } catch (IllegalArgumentException unknown) {
            spell = AcidSlimeEntity.AimedSpell.SPITBALL;
        }
    }
}
