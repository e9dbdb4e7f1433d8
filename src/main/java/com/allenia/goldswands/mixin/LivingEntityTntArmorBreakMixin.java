/*
 * Runs TntArmorEvents.onPieceBreaking at the head of LivingEntity.broadcastBreakEvent for an
 * equipment slot: the break callback of a worn piece's damage, called while the piece is still
 * worn, just before it is used up.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.TntArmorEvents;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityTntArmorBreakMixin {

    @Inject(method = "broadcastBreakEvent(Lnet/minecraft/world/entity/EquipmentSlot;)V", at = @At("HEAD"))
    private void goldswands$tntPieceBreaking(EquipmentSlot slot, CallbackInfo ci) {
        TntArmorEvents.onPieceBreaking((LivingEntity) (Object) this, slot);
    }
}
