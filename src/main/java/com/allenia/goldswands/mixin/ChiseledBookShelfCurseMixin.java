/*
 * Hooks ChiseledBookShelfBlock in two places using CursedBookUtil. removeBook is cancelled before
 * it runs when the targeted slot holds a bound book. Every dropItemStack call inside onRemove is
 * routed through a filter that drops only non-vanishing stacks.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.CursedBookUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Bound books cannot be taken out of a chiseled bookshelf through
 * {@link ChiseledBookShelfBlock#removeBook}, and vanishing books are not
 * dropped when the shelf is removed.
 */
@Mixin(ChiseledBookShelfBlock.class)
public abstract class ChiseledBookShelfCurseMixin {
    @Inject(method = "removeBook", at = @At("HEAD"), cancellable = true)
    private static void goldswands$keepBoundBook(Level level, BlockPos pos, Player player,
                                                  ChiseledBookShelfBlockEntity shelf, int slot,
                                                  CallbackInfo ci) {
        // Cancelling at HEAD skips all of vanilla's removeBook, so the shelf slot and the player's
        // inventory are both left unchanged.
        if (CursedBookUtil.isBound(shelf.m_8020_(slot))) {
            ci.cancel();
        }
    }

    /**
     * The redirect replaces every matching dropItemStack call in onRemove, and receives the
     * arguments exactly as vanilla computed them.
     */
    @Redirect(
            method = "onRemove",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/Containers;dropItemStack(Lnet/minecraft/world/level/Level;DDDLnet/minecraft/world/item/ItemStack;)V"))
    private void goldswands$vanishOnBreak(Level level, double x, double y, double z,
                                           ItemStack stack) {
        // Non-vanishing stacks are dropped with the same level and coordinates through
        // Containers.m_18992_; a vanishing stack is simply never dropped and does not appear in
        // the world.
        if (!CursedBookUtil.isVanishing(stack)) {
            Containers.m_18992_(level, x, y, z, stack);
        }
    }
}
