/*
 * Hooks the crossbow's arrow creation after it returns and raises the new arrow's damage from the
 * crossbow's Power level, so ammo stacks play no part.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Power support on crossbows: when the crossbow carries Power, the arrow it creates gets
 * level * 0.5 + 0.5 added to its base damage.
 */
@Mixin(CrossbowItem.class)
public abstract class CrossbowPowerDamageMixin {

    /**
     * A RETURN injection on this static method runs once vanilla has built the arrow, which the
     * callback hands back through cir.
     */
    @Inject(method = "getArrow", at = @At("RETURN"))
    private static void goldswands$applyPowerDamage(Level level, LivingEntity shooter, ItemStack crossbow,
                                                    ItemStack ammo, CallbackInfoReturnable<AbstractArrow> cir) {
        // The level is read from the crossbow stack, not the ammo.
        int power = EnchantmentHelper.m_44843_(Enchantments.f_44988_, crossbow);
        // At level 0 the arrow is left exactly as vanilla made it.
        if (power > 0) {
            AbstractArrow arrow = cir.getReturnValue();
            // For example, Power III adds 3 * 0.5 + 0.5 = 2.0 to the damage the arrow already has.
            arrow.m_36781_(arrow.m_36789_() + power * 0.5D + 0.5D);
        }
    }
}
