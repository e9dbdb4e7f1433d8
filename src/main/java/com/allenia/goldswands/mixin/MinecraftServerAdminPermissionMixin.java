/*
 * Raises a profile's reported permission level to 3 when EcoAdmins.isAdmin accepts its UUID. It
 * runs after vanilla has computed the level, so it can lift a level but never lower one.
 */
package com.allenia.goldswands.mixin;

import com.mojang.authlib.GameProfile;
import com.allenia.goldswands.economy.EcoAdmins;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerAdminPermissionMixin {
    @Inject(method = "getProfilePermissions", at = @At("RETURN"), cancellable = true)
    private void goldswands$adminIsLevelThree(GameProfile profile, CallbackInfoReturnable<Integer> cir) {
        // A null profile or id leaves vanilla's result as it is, since EcoAdmins needs a UUID to
        // look up.
        if (cir.getReturnValueI() >= 3 || profile == null || profile.getId() == null) return;
        MinecraftServer self = (MinecraftServer) (Object) this;
        if (self.m_129783_() == null) return;  // no overworld loaded yet
        if (EcoAdmins.isAdmin(self, profile.getId())) {
            cir.setReturnValue(3);
        }
    }
}
