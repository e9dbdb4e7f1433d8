package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Arrow-like projectile rendered as an item.
 *
 * On any living-entity hit, applies the Acid Burns effect to the victim for a
 * flat 5s at amplifier 0, routed through {@link ModEffectStacking}.
 */
public class SlimeballProjectileEntity extends AbstractArrow implements ItemSupplier {

    private static final int ACID_DURATION_TICKS = 5 * 20;
    private static final int ACID_AMPLIFIER      = 0;

    public SlimeballProjectileEntity(EntityType<? extends SlimeballProjectileEntity> type, Level level) {
        super(type, level);
    }

    public SlimeballProjectileEntity(Level level, LivingEntity shooter) {
        super(ModEntities.SLIMEBALL_PROJECTILE.get(), shooter, level);
    }

    /** Item shown by the entity renderer. */
    @Override
    public ItemStack m_7846_() {
        return new ItemStack(Items.f_42518_);
    }

    @Override
    protected ItemStack m_7941_() {
        return new ItemStack(Items.f_42518_);
    }

    @Override
    protected SoundEvent m_7239_() {
        return SoundEvents.f_12388_;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (m_9236_().m_5776_()) return;
        if (result.m_82443_() instanceof LivingEntity target) {
            // Route through the per-recipe stacking router under the
            // "acid_crossbow_hit" key.
            ModEffectStacking.grant(
                    target,
                    "acid_crossbow_hit",
                    new MobEffectInstance(
                            ModEffects.ACID_BURNS.get(),
                            ACID_DURATION_TICKS,
                            ACID_AMPLIFIER));
        }
    }
}
