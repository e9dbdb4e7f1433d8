/*
 * Wraps the Curios API for the tome slot. handler resolves the entity's stacks handler for
 * SLOT_ID, and get and set build on it, always using index 0. accepts tests a stack on its own.
 * Every failure becomes EMPTY or false, never an exception.
 */
package com.allenia.goldswands.spellbookslot;

import com.allenia.goldswands.items.TomeUtil;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Helper for reading and writing the spell-tome Curios slot (registered
 * under SLOT_ID).
 */
public final class SpellBookSlot {
    private SpellBookSlot() {}

    /** Curios slot identifier for the tome slot. */
    public static final String SLOT_ID = "goldswands_tome";
    public static final ResourceLocation VALIDATOR = new ResourceLocation("goldswands", "tome");

    // The entity's Curios stacks handler for the tome slot, if any.
    private static Optional<ICurioStacksHandler> handler(LivingEntity entity) {
        // A null entity yields empty, which get turns into EMPTY and set into false.
        if (entity == null) return Optional.empty();
        // resolve turns the capability result into an Optional, and flatMap gives empty when the
        // entity has no Curios inventory or no slot registered under SLOT_ID.
        return CuriosApi.getCuriosInventory(entity)
                .resolve()
                .flatMap(inv -> inv.getStacksHandler(SLOT_ID));
    }

    /** Returns the spell book in slot 0, or ItemStack.EMPTY if no entity / no Curios / empty slot. */
    public static ItemStack get(LivingEntity entity) {
        // A handler with zero slots reads as EMPTY instead of indexing slot 0.
        return handler(entity)
                .map(h -> h.getSlots() > 0 ? h.getStacks().getStackInSlot(0) : ItemStack.f_41583_)
                .orElse(ItemStack.f_41583_);
    }

    /** Sets slot 0 to a stack (use ItemStack.EMPTY to clear). Returns true on success. */
    public static boolean set(LivingEntity entity, ItemStack stack) {
        Optional<ICurioStacksHandler> h = handler(entity);
        // Same zero-slot guard as get. set writes without calling accepts, so callers must check
        // the stack first.
        if (h.isEmpty() || h.get().getSlots() <= 0) return false;
        h.get().getStacks().setStackInSlot(0, stack);
        return true;
    }

    /** Validator predicate: should the slot accept this stack? */
    public static boolean accepts(ItemStack stack) {
        // Empty stacks are refused before the item is tested as a tome.
        return !stack.m_41619_() && TomeUtil.isTome(stack.m_41720_());
    }
}
