package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.ModEnchantments;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Flame V support. The shooter's extended flame level is recorded when the arrow takes
 * over the shooter's enchantment effects, and the extra seconds are added to the burn
 * the arrow sets on an entity it hits.
 */
@Mixin(AbstractArrow.class)
public abstract class AbstractArrowFlameMixin {

    @Unique
    private int goldswands$extraFlameSeconds = 0;

    // Runs after vanilla has applied the shooter's enchantment effects to this arrow.
    @Inject(method = "setEnchantmentEffectsFromEntity(Lnet/minecraft/world/entity/LivingEntity;F)V", at = @At("TAIL"))
    private void goldswands$recordExtendedFlameLevel(LivingEntity shooter, float velocity, CallbackInfo ci) {
        int flame = EnchantmentHelper.m_44836_(ModEnchantments.FLAME_V.get(), shooter);
        // the first level adds nothing; each further level adds 5 seconds of burn
        this.goldswands$extraFlameSeconds = flame > 0 ? (flame - 1) * 5 : 0;
    }

    // Extend the burn vanilla sets on a flaming arrow hit.
    @ModifyArg(
            method = "onHitEntity(Lnet/minecraft/world/phys/EntityHitResult;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;setSecondsOnFire(I)V")
    )
    private int goldswands$extendFlameBurn(int seconds) {
        return seconds + this.goldswands$extraFlameSeconds;
    }
}
