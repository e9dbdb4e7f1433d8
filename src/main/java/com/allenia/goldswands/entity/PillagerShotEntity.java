package com.allenia.goldswands.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Gravity-free arrow-like projectile that steers toward its homing target
 * each tick. Steering is implemented by overriding {@code tick()} to adjust
 * velocity toward the target's center each tick.
 */
public class PillagerShotEntity extends AbstractArrow {

    // Fraction of the difference between the current velocity and the
    // velocity pointing at the target that is closed per tick.
    private static final double TURN_RATE = 0.2;

    private int targetId = -1;

    public PillagerShotEntity(EntityType<? extends PillagerShotEntity> type, Level level) {
        super(type, level);
    }

    public PillagerShotEntity(Level level, LivingEntity shooter, @Nullable Entity target) {
        super(ModEntities.PILLAGER_SHOT.get(), shooter, level);
        if (target != null) {
            this.targetId = target.m_19879_();
        }
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        if (!this.m_9236_().m_5776_() && targetId >= 0) {
            Entity target = this.m_9236_().m_6815_(targetId);
            if (target != null && target.m_6084_()) {
                // Bend the velocity vector toward the target's bbox center
                // by TURN_RATE per tick, preserving current speed so the
                // arc doesn't speed up or slow down.
                Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(this.m_20182_());
                if (toTarget.m_82556_() > 1.0E-4) {
                    Vec3 currentVel = this.m_20184_();
                    double speed = currentVel.m_82553_();
                    Vec3 desiredVel = toTarget.m_82541_().m_82490_(speed);
                    Vec3 steered = currentVel.m_82549_(desiredVel.m_82546_(currentVel).m_82490_(TURN_RATE));
                    if (steered.m_82556_() > 1.0E-6) {
                        this.m_20256_(steered.m_82541_().m_82490_(speed));
                    }
                }
            } else {
                // Target died or despawned. Stop chasing.
                targetId = -1;
            }
        }
        super.m_8119_();
    }

    @Override
    protected ItemStack m_7941_() {
        return new ItemStack(Items.f_42412_);
    }

    @Override
    protected SoundEvent m_7239_() {
        return SoundEvents.f_11685_;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("PillageShotTarget", targetId);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Runtime entity ids are not stable across a reload, so a restored
        // shot does not resume homing.
        this.targetId = -1;
    }
}
