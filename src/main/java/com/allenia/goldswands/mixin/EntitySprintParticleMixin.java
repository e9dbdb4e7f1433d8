/*
 * Post-processes Entity's sprint-particle check, flipping a true result to false when the entity
 * is a player whose feet-slot item carries the sculk rune trim. Non-players and false results pass
 * through unchanged.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.RuneArmorTrimEvents;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Suppresses sprint particles for players whose boots carry the sculk rune trim.
 */
@Mixin(Entity.class)
public abstract class EntitySprintParticleMixin {

    @Inject(
            method = "canSpawnSprintParticle()Z",
            at = @At("RETURN"),
            cancellable = true
    )
    private void goldswands$suppressMuffledSteps(CallbackInfoReturnable<Boolean> cir) {
        // If vanilla already returned false, there is nothing to suppress and the trim lookup is
        // skipped.
        if (!cir.getReturnValueZ()) {
            return;
        }

        Entity self = (Entity) (Object) this;
        if (self instanceof Player player) {
            // The trim material comes from the feet-slot stack plus a value taken from the
            // player's level. Calling equals on the constant means a null result simply fails the
            // match.
            if (RuneArmorTrimEvents.SCULK_RUNE_TRIM.equals(
                    RuneArmorTrimEvents.trimmedRuneMaterial(player.m_9236_().m_9598_(),
                            player.m_6844_(EquipmentSlot.FEET)))) {
                cir.setReturnValue(false);
            }
            return;
        }
    }
}
