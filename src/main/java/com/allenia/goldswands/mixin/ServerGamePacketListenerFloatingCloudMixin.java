/*
 * Runs at the head of each packet listener tick and zeroes two pairs of shadowed listener state
 * for exempt players. Riding a FloatingCloudEntity or TameDragon clears f_9738_ and f_9739_.
 * Deadzone swimming, plains-walking or void-roaming below the world clears f_9736_ and f_9737_.
 * Both resets can happen in the same tick, and a null f_9743_ skips both.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.dragons.TameDragon;
import com.allenia.goldswands.entity.FloatingCloudEntity;
import com.allenia.goldswands.spells.PlainsWalkerEvents;
import com.allenia.goldswands.spells.VoidRoamEvents;
import com.allenia.goldswands.voiddepths.VoidDeadzone;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Resets the listener's floating flags and counters each tick for players riding a cloud or a
 * tame dragon, and for players swimming in the deadzone, plains-walking or void-roaming below the
 * world, so vanilla's floating check doesn't kick them.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerFloatingCloudMixin {

    @Shadow public ServerPlayer f_9743_;
    @Shadow private boolean f_9738_;
    @Shadow private int f_9739_;
    @Shadow private boolean f_9736_;
    @Shadow private int f_9737_;

    @Inject(method = "tick", at = @At("HEAD"))
    private void goldswands$cloudsMayFloat(CallbackInfo ci) {
        // m_20201_ is tested against both classes; a player riding anything else keeps vanilla's
        // values.
        if (this.f_9743_ != null && (this.f_9743_.m_20201_() instanceof FloatingCloudEntity
                || this.f_9743_.m_20201_() instanceof TameDragon)) {
            // Riding a cloud or dragon is not flight.
            this.f_9738_ = false;
            this.f_9739_ = 0;
        }
        // Deadzone swimming, plains-walking and void-roaming below the world are not flight either.
        if (this.f_9743_ != null
                && (VoidDeadzone.swimming(this.f_9743_)
                || PlainsWalkerEvents.isActive(this.f_9743_)
                || VoidRoamEvents.isActive(this.f_9743_)
                    && VoidRoamEvents.belowWorld(this.f_9743_))) {
            // Because && binds tighter than ||, belowWorld only qualifies void-roaming. Deadzone
            // swimming or plains-walking exempts the player at any height.
            this.f_9736_ = false;
            this.f_9737_ = 0;
        }
    }
}
