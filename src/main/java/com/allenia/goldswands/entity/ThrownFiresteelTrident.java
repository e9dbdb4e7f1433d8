/*
 * A thrown trident that hits harder, sets targets on fire, and makes creepers explode outright.
 * The second constructor copies the thrown stack and its loyalty and foil values into the tracked
 * data through the mixin accessor. On an entity hit, damage and ignition are applied first, then
 * the projectile slows and reverses. When the channeling check passes, firebolt draws a column of
 * particles and deals extra damage with a lasting burn effect.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.mixin.CreeperExplodeInvoker;
import com.allenia.goldswands.mixin.ThrownTridentAccessor;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownFiresteelTrident extends ThrownTrident {
    private static final float HIT_DAMAGE = 12.0F;
    private static final int IGNITE_SECONDS = 8;
    private static final float FIREBOLT_DAMAGE = 5.0F;
    private static final int FIREBOLT_BURN_TICKS = 600;

    public ThrownFiresteelTrident(EntityType<? extends ThrownFiresteelTrident> type, Level level) {
        super(type, level);
    }

    public ThrownFiresteelTrident(Level level, LivingEntity shooter, ItemStack stack) {
        this(ModEntities.FIRESTEEL_TRIDENT.get(), level);
        this.m_5602_(shooter);
        // The spawn point is the shooter's x and z, with y set 0.1 below the value from m_20188_.
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
        if (shooter instanceof Player) {
            // Only players get ALLOWED pickup; other shooters keep whatever the superclass set.
            this.f_36705_ = AbstractArrow.Pickup.ALLOWED;
        }
        ((ThrownTridentAccessor) this).goldswands$setTridentItem(stack.m_41777_());
        // The loyalty value from EnchantmentHelper.m_44928_ is narrowed to a byte before it is
        // stored in the tracked data.
        this.f_19804_.m_135381_(ThrownTridentAccessor.goldswands$idLoyalty(), (byte) EnchantmentHelper.m_44928_(stack));
        this.f_19804_.m_135381_(ThrownTridentAccessor.goldswands$idFoil(), stack.m_41790_());
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        ItemStack trident = ((ThrownTridentAccessor) this).goldswands$getTridentItem();
        Entity owner = this.m_19749_();
        ((ThrownTridentAccessor) this).goldswands$setDealtDamage(true);

        // Creepers detonate immediately instead of taking damage
        if (target instanceof Creeper creeper && !this.m_9236_().m_5776_()) {
            ((CreeperExplodeInvoker) creeper).goldswands$explode();
        } else {
            // Base damage is 12 plus EnchantmentHelper's bonus for the target's m_6336_ group;
            // non-living targets get the flat 12.
            float damage = HIT_DAMAGE;
            if (target instanceof LivingEntity living) {
                damage += EnchantmentHelper.m_44833_(trident, living.m_6336_());
            }
            DamageSource source = this.m_269291_().m_269525_(this, owner == null ? this : owner);
            if (target.m_6469_(source, damage)) {
                // For targets of type f_20566_, the method returns here. This skips the velocity
                // change, channeling and sound below as well as the fire.
                if (target.m_6095_() == EntityType.f_20566_) return;
                target.m_20254_(IGNITE_SECONDS);
                if (target instanceof LivingEntity living) {
                    if (owner instanceof LivingEntity ownerLiving) {
                        EnchantmentHelper.m_44823_(living, ownerLiving);
                        EnchantmentHelper.m_44896_(ownerLiving, living);
                    }
                    this.m_7761_(living);
                }
            }
        }

        // Multiplying by (-0.01, -0.1, -0.01) reverses the velocity and damps it to 1%
        // horizontally and 10% vertically.
        this.m_20256_(this.m_20184_().m_82542_(-0.01D, -0.1D, -0.01D));
        SoundEvent impactSound = SoundEvents.f_12514_;
        float soundVolume = 1.0F;
        // Channeling calls down a firebolt on living targets under open sky
        if (this.m_9236_() instanceof ServerLevel level
            && this.m_150194_() && target.m_6084_()
            && level.m_45527_(target.m_20183_())) {
            this.firebolt(level, target);
            impactSound = SoundEvents.f_11705_;
            soundVolume = 3.0F;
        }
        this.m_5496_(impactSound, soundVolume, 1.0F);
    }

    /**
     * Draws a column of particles falling onto the target, plays two WEATHER sounds, then applies
     * 5 damage, m_20254_(30) and a 600 tick burn effect at amplifier 0.
     */
    private void firebolt(ServerLevel level, Entity target) {
        double x = target.m_20185_();
        double y = target.m_20186_();
        double z = target.m_20189_();

        // dy runs from 24 down to 0 in 0.5 steps, 49 positions in all.
        for (double dy = 24.0D; dy >= 0.0D; dy -= 0.5D) {
            level.m_8767_(ParticleTypes.f_123744_, x, y + dy, z,
                3, 0.15D, 0.1D, 0.15D, 0.01D);
            // Steps of 0.5 are exact in double arithmetic, so this matches exactly at 24, 22, ...
            // 0: 13 extra particles.
            if (dy % 2.0D == 0.0D) {
                level.m_8767_(ParticleTypes.f_123756_, x, y + dy, z,
                    1, 0.1D, 0.1D, 0.1D, 0.0D);
            }
        }
        level.m_8767_(ParticleTypes.f_123813_, x, y + 0.5D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);

        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11874_,
            SoundSource.WEATHER, 3.0F, 0.6F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_,
            SoundSource.WEATHER, 1.5F, 1.4F);

        target.f_19802_ = 0;
        target.m_6469_(this.m_269291_().m_269387_(), FIREBOLT_DAMAGE);
        target.m_20254_(30);
        if (target instanceof LivingEntity living) {
            living.m_7292_(new MobEffectInstance(ModEffects.FIREBOLT_BURN.get(), FIREBOLT_BURN_TICKS, 0, false, false, false));
        }
    }

    @Override
    public boolean m_6128_() {
        return true;
    }
}
