/*
 * Overrides the Wither's attribute defaults and then adjusts each new Wither's health.
 * createAttributes is patched at RETURN, so the vanilla builder gets four more entries after its
 * own: 600, 0.25, 0.25 and 70. At the end of each constructor, the Wither is passed to
 * BedrockWitherStats.applyDifficultyHealth, after vanilla construction has finished.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.entity.BedrockWitherStats;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the Bedrock Wither's stats: 600 base max health, 0.25 movement and
 * flying speed, 70 follow range, and max health scaled to the difficulty
 * via {@link BedrockWitherStats#applyDifficultyHealth}.
 */
@Mixin(WitherBoss.class)
public abstract class WitherBossStatsMixin {

    @Inject(method = "createAttributes", at = @At("RETURN"))
    private static void goldswands$bedrockStats(CallbackInfoReturnable<AttributeSupplier.Builder> cir) {
        // These entries are added to the same builder vanilla returns, after its own entries, so
        // they win for the attributes they name.
        cir.getReturnValue()
                .m_22268_(Attributes.f_22276_, 600.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22280_, 0.25)
                .m_22268_(Attributes.f_22277_, 70.0);
    }

    @Inject(method = "<init>(Lnet/minecraft/world/entity/EntityType;Lnet/minecraft/world/level/Level;)V",
            at = @At("TAIL"))
    private void goldswands$scaleHealthToDifficulty(
            EntityType<? extends WitherBoss> type, Level level, CallbackInfo ci) {
        // TAIL means the entity's fields and attributes already exist when the difficulty scaling
        // reads or changes them.
        BedrockWitherStats.applyDifficultyHealth((WitherBoss) (Object) this);
    }
}
