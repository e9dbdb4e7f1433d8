package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.CursedSteelDracosisNullifier;

import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Cursed Steel Dracosis Nullifier, defense side. When the player's Cursed Steel is
 * nullified and the damage comes from a soul-bound boss, the Cursed Steel defense and
 * toughness are subtracted from {@code armor}/{@code toughness} before vanilla's armor
 * reduction; all other armor still counts. Non-player entities and other damage sources
 * take the vanilla path unchanged.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityCursedSteelArmorMixin {

    @Redirect(
            method = "getDamageAfterArmorAbsorb",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/damagesource/CombatRules;getDamageAfterAbsorb(FFF)F"))
    private float goldswands$ignoreCursedSteelAgainstDracosis(float damage, float armor, float toughness,
                                                              DamageSource source, float originalAmount) {
        if ((LivingEntity) (Object) this instanceof Player player) {
            if (CursedSteelDracosisNullifier.isNullified(player)
                    && CursedSteelDracosisNullifier.isFromSoulBoundBoss(source)) {
                armor = Math.max(0F, armor - CursedSteelDracosisNullifier.cursedSteelDefense(player));
                toughness = Math.max(0F, toughness - CursedSteelDracosisNullifier.cursedSteelToughness(player));
            }
        }
        return CombatRules.m_19272_(damage, armor, toughness);
    }
}
