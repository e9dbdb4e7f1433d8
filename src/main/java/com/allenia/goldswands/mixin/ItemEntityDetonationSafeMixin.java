/*
 * Gives item entities a temporary immunity to all damage, based on a game-time stamp stored in
 * their persistent data.
 */
package com.allenia.goldswands.mixin;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public abstract class ItemEntityDetonationSafeMixin {

    /**
     * Persistent-data key holding the game time until which the item ignores damage.
     */
    private static final String SAFE_UNTIL = "GoldswandsDetonationSafeUntil";

    /**
     * Items marked with a safe-until game time ignore all damage until that
     * time has passed.
     */
    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void goldswands$detonationSafe(DamageSource source, float amount,
                                           CallbackInfoReturnable<Boolean> cir) {
        ItemEntity self = (ItemEntity) (Object) this;
        long until = self.getPersistentData().m_128454_(SAFE_UNTIL);
        // A stamp of zero or less turns the check off. Otherwise the item is protected while
        // m_46467_ is below the stamp. For example, with until 1200, a hit at 1199 returns false,
        // and a hit at 1200 proceeds normally.
        if (until > 0 && self.m_9236_().m_46467_() < until) {
            cir.setReturnValue(false);
        }
    }
}
