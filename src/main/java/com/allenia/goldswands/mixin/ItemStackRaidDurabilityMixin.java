/*
 * Cancels durability loss for server players by stopping hurtAndBreak at its head, before any
 * damage is applied or the onBroken callback can run. The dimension key from m_46472_ decides the
 * rule. In RaidManager.ARENA every stack is spared. In ModDimensions.VOID_DEADZONE only the stack
 * being damaged is spared, and only if it is one of the player's worn stacks.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.raid.RaidManager;
import com.allenia.goldswands.worldgen.ModDimensions;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Players in the raid arena never lose durability on any item. In the void
 * deadzone, items the player is wearing are spared.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackRaidDurabilityMixin {

    @Inject(method = "hurtAndBreak", at = @At("HEAD"), cancellable = true)
    private <T extends LivingEntity> void goldswands$noRaidWear(int amount, T entity,
                                                                Consumer<T> onBroken,
                                                                CallbackInfo ci) {
        // Both branches require a ServerPlayer, so mobs, and players in any other dimension, keep
        // vanilla wear.
        if (entity instanceof ServerPlayer && entity.m_9236_().m_46472_() == RaidManager.ARENA) {
            ci.cancel();
        } else if (entity instanceof ServerPlayer
                && entity.m_9236_().m_46472_() == ModDimensions.VOID_DEADZONE) {
            // Only stacks in an armor slot are protected here.
            ItemStack self = (ItemStack) (Object) this;
            // The comparison is by reference against each stack from m_6168_, so only the exact
            // stack object being damaged counts. An equal copy held elsewhere in the inventory is
            // not spared.
            for (ItemStack worn : entity.m_6168_()) {
                if (worn == self) {
                    ci.cancel();
                    return;
                }
            }
        }
    }
}
