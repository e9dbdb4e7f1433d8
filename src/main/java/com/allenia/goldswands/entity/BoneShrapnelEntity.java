/*
 * A thrown projectile shown as a vanilla item that is removed on the server after 60 ticks or on
 * any hit. It passes through spirit guards, amalgamations and other shrapnel. On hitting a living
 * entity it grants a short Wither effect through ModEffectStacking under one shared key.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * Bone shrapnel projectile. On hitting a living entity it applies Wither II briefly.
 */
public class BoneShrapnelEntity extends ThrowableItemProjectile
{
    private static final int WITHER_TICKS = 40;
    /**
     * Amplifier 1 is level II, and 40 ticks is two seconds.
     */
    private static final int WITHER_AMPLIFIER = 1;
    /** Despawn if it hasn't hit anything within 3 seconds. */
    private static final int MAX_LIFE = 60;

    public BoneShrapnelEntity(EntityType<? extends BoneShrapnelEntity> type, Level level)
    {
        super(type, level);
    }

    public BoneShrapnelEntity(Level level, LivingEntity owner)
    {
        // Fires with owner as the shooter, using the registered shrapnel type.
        super(ModEntities.BONE_SHRAPNEL.get(), owner, level);
    }

    @Override
    protected Item m_7881_()
    {
        return Items.f_42500_;
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // Removal happens only on the server, after the parent tick, so a hit on this tick is
        // handled first.
        if (!this.m_9236_().m_5776_() && this.f_19797_ > MAX_LIFE)
        {
            this.m_146870_();
        }
    }

    @Override
    protected boolean m_5603_(Entity target)
    {
        // Keeps the parent rules and adds exclusions so shrapnel passes through these entities.
        return super.m_5603_(target)
                && !(target instanceof SpiritGuardEntity)
                && !(target instanceof AmalgamationEntity)
                && !(target instanceof BoneShrapnelEntity);
    }

    @Override
    protected void m_5790_(EntityHitResult result)
    {
        super.m_5790_(result);
        if (this.m_9236_().m_5776_())
        {
            return;
        }
        if (result.m_82443_() instanceof LivingEntity target)
        {
            // The stacking key spirit_guard_shrapnel is passed on, so ModEffectStacking decides
            // how repeated hits combine.
            ModEffectStacking.grant(target, "spirit_guard_shrapnel",
                    new MobEffectInstance(MobEffects.f_19615_, WITHER_TICKS, WITHER_AMPLIFIER));
        }
    }

    @Override
    protected void m_6532_(HitResult result)
    {
        super.m_6532_(result);
        // Entity and block hits both end here, discarding the projectile after the parent
        // handling.
        if (!this.m_9236_().m_5776_())
        {
            this.m_146870_();
        }
    }
}
