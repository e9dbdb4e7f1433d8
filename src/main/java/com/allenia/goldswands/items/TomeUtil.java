/*
 * Answers whether an item belongs to one of the sixteen tome classes, through a single stateless
 * chain of instanceof checks.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;

/**
 * Shared utility for tome detection across the mod.
 */
public class TomeUtil {
    private TomeUtil() {}

    /** True if the item is a utility tome (earth, water, lightning, false realms, fire, apprentice, gambler, soul, sculk, pillager, acid, hermit, cleric, conqueror, void, dracosian). */
    public static boolean isTome(Item item) {
        // Covers the classes TomeSpellAccess dispatches on except IceMasterStaffItem, which gives
        // false here; a new tome class must be added here to be recognised.
        return item instanceof EarthTomeItem
            || item instanceof WaterTomeItem
            || item instanceof LightningTomeItem
            || item instanceof TomeOfFalseRealmsItem
            || item instanceof FireTomeItem
            || item instanceof ApprenticeTomeItem
            || item instanceof GamblerTomeItem
            || item instanceof SoulTomeItem
            || item instanceof SculkTomeItem
            || item instanceof PillagerTomeItem
            || item instanceof AcidTomeItem
            || item instanceof HermitTomeItem
            || item instanceof ClericTomeItem
            || item instanceof ConquerorTomeItem
            || item instanceof VoidTomeItem
            || item instanceof DracosianTomeItem;
    }
}
