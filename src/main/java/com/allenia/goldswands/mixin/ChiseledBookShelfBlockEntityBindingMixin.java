/*
 * Two HEAD hooks on ChiseledBookShelfBlockEntity consult CursedBookUtil.isBound. removeItem
 * returns without running vanilla when the slot holds a bound book, and canTakeItem answers false
 * for a bound stack, so neither extraction path moves the book.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.CursedBookUtil;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps bound books in the shelf's slots: removing one yields an empty stack,
 * and other containers (such as hoppers) may not take it.
 */
@Mixin(ChiseledBookShelfBlockEntity.class)
public abstract class ChiseledBookShelfBlockEntityBindingMixin {
    /**
     * Shadow of the block entity's own m_8020_, used to read the stack in the requested slot
     * before vanilla's removal code runs.
     */
    @Shadow
    public abstract ItemStack m_8020_(int slot);

    @Inject(method = "removeItem", at = @At("HEAD"), cancellable = true)
    private void goldswands$refuseBoundRemoval(int slot, int amount,
                                                CallbackInfoReturnable<ItemStack> cir) {
        // The amount is ignored: any removal from a slot holding a bound book is refused and the
        // slot keeps its stack, while other stacks fall through to vanilla.
        if (CursedBookUtil.isBound(m_8020_(slot))) {
            cir.setReturnValue(ItemStack.f_41583_);
        }
    }

    @Inject(method = "canTakeItem", at = @At("HEAD"), cancellable = true)
    private void goldswands$refuseBoundTake(Container target, int slot,
                                             ItemStack stack,
                                             CallbackInfoReturnable<Boolean> cir) {
        // Here the offered stack itself is checked rather than the slot, and a false answer stops
        // the target container from taking it.
        if (CursedBookUtil.isBound(stack)) {
            cir.setReturnValue(false);
        }
    }
}
