package com.allenia.goldswands.mixin;

import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Effect level display for high amplifiers. For an amplifier of 10 or higher the effect
 * name is built here as the effect's display name, a space and the translated
 * {@code enchantment.level.N} key; lower amplifiers keep vanilla's name.
 */
@Mixin(EffectRenderingInventoryScreen.class)
public abstract class EffectLevelDisplayCapMixin {

    @Inject(method = "getEffectName(Lnet/minecraft/world/effect/MobEffectInstance;)Lnet/minecraft/network/chat/Component;", at = @At("HEAD"), cancellable = true)
    private void goldswands$extendEffectLevelDisplay(MobEffectInstance effect, CallbackInfoReturnable<Component> cir) {
        int level = effect.m_19564_();
        if (level < 10) {
            // lower amplifiers keep vanilla's name
            return;
        }
        MutableComponent name =
                effect.m_19544_().m_19482_().m_6881_();
        name.m_7220_(CommonComponents.f_263701_).m_7220_(Component.m_237115_("enchantment.level." + (level + 1)));
        cir.setReturnValue(name);
    }
}
