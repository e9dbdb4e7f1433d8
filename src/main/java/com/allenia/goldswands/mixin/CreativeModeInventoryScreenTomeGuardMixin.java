/*
 * Guards protected tomes in the creative inventory screen on the client by routing slot clicks,
 * screen closing and hotbar loading through CreativeTomeGuard. Clicks on f_98512_ either clear the
 * player's slots one by one while skipping protected stacks, or are refused when the carried stack
 * is protected. Clicks on slots that m_98553_ accepts are swap-checked, passed through or refused.
 * On close or hotbar load, a protected stack that would otherwise be lost goes to
 * CreativeTomeGuard.stash.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.client.CreativeTomeGuard;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-side tome protection for the creative inventory screen (see {@link CreativeTomeGuard}).
 *
 * Intercepts the screen's slot clicks, its closing and hotbar loading so a
 * protected tome is kept or stashed instead of being deleted, and warns the
 * player when a click is refused.
 */
@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenTomeGuardMixin {

    @Shadow private Slot f_98512_;

    @Shadow
    private boolean m_98553_(@Nullable Slot slot) { throw new AssertionError(); }

    /**
     * Runs before the vanilla click handler. A refused path must call ci.cancel(), and an allowed
     * path must return without it. Nothing is guarded while the player or mc.f_91072_ is null,
     * because both are used below.
     */
    @Inject(method = "slotClicked(Lnet/minecraft/world/inventory/Slot;IILnet/minecraft/world/inventory/ClickType;)V",
            at = @At("HEAD"), cancellable = true)
    private void goldswands$guardTomes(@Nullable Slot slot, int slotId, int button, ClickType type, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91072_ == null) {
            return;
        }
        var screen = (AbstractContainerScreen<?>) (Object) this;
        ItemStack carried = screen.m_6262_().m_142621_();

        // Destroy-item slot: shift-click clears the inventory, a normal click deletes the carried stack
        if (slot != null && slot == this.f_98512_) {
            if (type == ClickType.QUICK_MOVE) {
                // Clear what it can; protected tomes are kept
                for (int j = 0; j < player.f_36095_.m_38927_().size(); ++j) {
                    ItemStack slotStack = player.f_36095_.m_38853_(j).m_7993_();
                    if (!CreativeTomeGuard.isProtected(slotStack)) {
                        // Protected slots are left as they are, so a shift-click with one tome in
                        // the inventory empties every other slot and keeps that one.
                        mc.f_91072_.m_105241_(ItemStack.f_41583_, j);
                    }
                }
                // Cancelled so that the vanilla handling does not run after this selective clear.
                ci.cancel();
            } else if (CreativeTomeGuard.isProtected(carried)) {
                CreativeTomeGuard.warnKept(mc);
                ci.cancel();
            }
            // This return keeps any click on f_98512_ out of the checks below, whether or not it
            // was refused.
            return;
        }

        // Only slots that m_98553_ accepts reach the checks below; every other slot takes the
        // vanilla path with no guard.
        if (!this.m_98553_(slot)) {
            return;
        }
        if (type == ClickType.SWAP) {
            // Hotbar-key swap while hovering a creative slot replaces the hotbar slot
            // without touching the cursor — that silently deletes an item.
            var inv = player.m_150109_();
            // Here button is a hotbar index, and the bounds check protects the inventory lookup.
            // The swap is not cancelled: the protected hotbar stack is stashed first with the flag
            // true, and then the vanilla swap still runs.
            if (slot.m_6657_() && button >= 0 && button < inv.m_6643_()) {
                ItemStack target = inv.m_8020_(button);
                if (CreativeTomeGuard.isProtected(target)) {
                    CreativeTomeGuard.stash(mc, target, true);
                }
            }
        } else if (type == ClickType.CLONE || type == ClickType.THROW) {
            // Clone and throw clicks pass through without a check, even while a protected stack is
            // carried.
            return;
        } else if (CreativeTomeGuard.isProtected(carried)) {
            // Any other click on such a slot while a protected stack is carried is refused with a
            // warning.
            CreativeTomeGuard.warnKept(mc);
            ci.cancel();
        }
    }

    /**
     * Before the screen is removed, a protected stack still on the cursor is stashed (flag false,
     * unlike the swap and hotbar paths) and the carried slot is emptied, so closing the screen
     * cannot discard it.
     */
    @Inject(method = "removed()V", at = @At("HEAD"))
    private void goldswands$keepCarriedTome(CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        var screen = (AbstractContainerScreen<?>) (Object) this;
        ItemStack carried = screen.m_6262_().m_142621_();
        if (CreativeTomeGuard.isProtected(carried)) {
            CreativeTomeGuard.stash(mc, carried, false);
            screen.m_6262_().m_142503_(ItemStack.f_41583_);
        }
    }

    /**
     * Only loads with a player present are checked. For each index below Inventory.m_36059_(), a
     * protected stack that differs from the saved entry at the same index is stashed before the
     * load overwrites it. A tome that already matches its saved entry is left alone.
     */
    @Inject(method = "handleHotbarLoadOrSave(Lnet/minecraft/client/Minecraft;IZZ)V", at = @At("HEAD"))
    private static void goldswands$keepHotbarTomes(Minecraft mc, int index, boolean load, boolean save, CallbackInfo ci) {
        if (!load || mc.f_91074_ == null) {
            return;
        }
        var inv = mc.f_91074_.m_150109_();
        for (int i = 0; i < Inventory.m_36059_(); ++i) {
            ItemStack current = inv.m_8020_(i);
            if (!CreativeTomeGuard.isProtected(current)) {
                continue;
            }
            var saved = mc.m_91303_().m_90806_(index);
            if (!ItemStack.m_150942_(current, saved.get(i))) {
                CreativeTomeGuard.stash(mc, current, true);
            }
        }
    }
}
