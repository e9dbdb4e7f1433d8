/*
 * Runs after Player.destroyVanishingCursedItems finishes and scans every inventory slot. It clears
 * each slot that CursedBookUtil.isVanishing flags, so these books go wherever vanilla's vanishing
 * removal runs.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.CursedBookUtil;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When vanishing-cursed items are destroyed, also removes every stack that
 * {@link CursedBookUtil#isVanishing} reports as a vanishing book.
 */
@Mixin(Player.class)
public abstract class PlayerVanishingBookMixin {

    @Shadow @Final private Inventory f_36093_;

    @Inject(method = "destroyVanishingCursedItems", at = @At("TAIL"))
    private void goldswands$destroyVanishingBooks(CallbackInfo ci) {
        // Every slot is addressed by index up to m_6643_, reading with m_8020_ and clearing with
        // m_8016_. Clearing one slot leaves the indices of the others unchanged, so no stack is
        // skipped.
        for (int i = 0; i < f_36093_.m_6643_(); i++) {
            if (CursedBookUtil.isVanishing(f_36093_.m_8020_(i))) {
                f_36093_.m_8016_(i);
            }
        }
    }
}
