/*
 * Wraps ServerPlayerGameMode.useItem so CursedSteelState sees each wand use. The head hook calls
 * beginWandUse only for goldswands wand items. The return hook calls endWandUse on every normal
 * return from useItem.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.spells.CursedSteelState;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Brackets the server-side use of a goldswands wand item with
 * {@link CursedSteelState#beginWandUse} and {@link CursedSteelState#endWandUse}.
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeWandPowerMixin {

    @Inject(method = "useItem", at = @At("HEAD"))
    private void goldswands$wandPowerStart(ServerPlayer player, Level level, ItemStack stack,
                                           InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        ResourceLocation id =
                ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Matching is by registry id: the namespace must be exactly goldswands and the path must
        // contain wand anywhere. Items from other namespaces never match, and a null key is
        // skipped.
        if (id != null && id.m_135827_().equals("goldswands") && id.m_135815_().contains("wand")) {
            CursedSteelState.beginWandUse(player);
        }
    }

    @Inject(method = "useItem", at = @At("RETURN"))
    private void goldswands$wandPowerEnd(ServerPlayer player, Level level, ItemStack stack,
                                         InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // This runs unconditionally, so it also fires for non-wand items that had no matching
        // beginWandUse.
        CursedSteelState.endWandUse();
    }
}
