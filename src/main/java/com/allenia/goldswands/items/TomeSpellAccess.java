/*
 * Lets callers read and update spell state on any supported tome stack without knowing its class.
 * The two readers dispatch through instanceof chains over the same seventeen item classes and
 * forward to each class's static getter; selectedKeyOf combines them to find the active spell.
 * Cooldowns live in a SpellCooldowns compound on the stack that maps a spell key to the world time
 * it last started. startCooldown writes that time and isSpellReady reads it back with the spell's
 * length from ForeignSpellRegistry, so a tome carries its cooldowns with it.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Class-independent access to the learned spells, selected slot and spell cooldowns
 * of every spell-holding tome.
 */
public final class TomeSpellAccess {

    private static final String TAG_COOLDOWNS = "SpellCooldowns";

    private TomeSpellAccess() {}

    /** The tome's learned spells (or empty for other items). */
    public static List<String> learnedSpellsOf(ItemStack tome) {
        // An item matching none of the classes falls through to an empty list; a new tome class
        // needs a branch here and in selectedIndexOf, or it reads as having no spells.
        if (tome.m_41720_() instanceof EarthTomeItem) {
            return EarthTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof WaterTomeItem) {
            return WaterTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof LightningTomeItem) {
            return LightningTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof TomeOfFalseRealmsItem) {
            return TomeOfFalseRealmsItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof FireTomeItem) {
            return FireTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof ApprenticeTomeItem) {
            return ApprenticeTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof GamblerTomeItem) {
            return GamblerTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof SoulTomeItem) {
            return SoulTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof SculkTomeItem) {
            return SculkTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof PillagerTomeItem) {
            return PillagerTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof AcidTomeItem) {
            return AcidTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof HermitTomeItem) {
            return HermitTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof ClericTomeItem) {
            return ClericTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof ConquerorTomeItem) {
            return ConquerorTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof VoidTomeItem) {
            return VoidTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof DracosianTomeItem) {
            return DracosianTomeItem.getLearnedSpells(tome);
        } else if (tome.m_41720_() instanceof IceMasterStaffItem) {
            return IceMasterStaffItem.getLearnedSpells(tome);
        }
        // List.of() is immutable, so callers must not add to the result for unrecognised items.
        return List.of();
    }

    /** The tome's selected-slot index (0 for other items). */
    public static int selectedIndexOf(ItemStack tome) {
        if (tome.m_41720_() instanceof EarthTomeItem) {
            return EarthTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof WaterTomeItem) {
            return WaterTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof LightningTomeItem) {
            return LightningTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof TomeOfFalseRealmsItem) {
            return TomeOfFalseRealmsItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof FireTomeItem) {
            return FireTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof ApprenticeTomeItem) {
            return ApprenticeTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof GamblerTomeItem) {
            return GamblerTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof SoulTomeItem) {
            return SoulTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof SculkTomeItem) {
            return SculkTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof PillagerTomeItem) {
            return PillagerTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof AcidTomeItem) {
            return AcidTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof HermitTomeItem) {
            return HermitTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof ClericTomeItem) {
            return ClericTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof ConquerorTomeItem) {
            return ConquerorTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof VoidTomeItem) {
            return VoidTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof DracosianTomeItem) {
            return DracosianTomeItem.getSelectedSpellIndex(tome);
        } else if (tome.m_41720_() instanceof IceMasterStaffItem) {
            return IceMasterStaffItem.getSelectedSpellIndex(tome);
        }
        // Unknown items get 0, but selectedKeyOf still yields null for them because their spell
        // list is empty.
        return 0;
    }

    /**
     * The ACTIVE spell key — the learned spell at {@link #selectedIndexOf} — or {@code null}
     * when the tome has no learned spells, the index is out of range, or the active slot is
     * {@code blank} (deliberately empty, casts nothing).
     */
    public static String selectedKeyOf(ItemStack tome) {
        List<String> spells = learnedSpellsOf(tome);
        if (spells.isEmpty()) return null;
        int idx = selectedIndexOf(tome);
        // Guards a stored index that no longer fits the list, for example index 3 with only two
        // learned spells.
        if (idx < 0 || idx >= spells.size()) return null;
        String spell = spells.get(idx);
        // Example: spells blank and X give null at index 0 and X at index 1.
        return "goldswands:blank".equals(spell) ? null : spell;
    }

    /**
     * True if the tome has no tracked cooldown for {@code spellKey}, the spell has no
     * cooldown length, or its cooldown has finished at {@code worldTime}; false while
     * still cooling down.
     */
    public static boolean isSpellReady(ItemStack tome, String spellKey, Player player, long worldTime) {
        // A missing SpellCooldowns compound reads as empty, so a tome that never started a
        // cooldown reports every spell ready.
        CompoundTag cooldowns = tome.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!cooldowns.m_128441_(spellKey)) return true;
        int cd = ForeignSpellRegistry.getSpellCooldown(spellKey);
        // A registry cooldown of zero or less means the spell never waits, whatever start time is
        // stored.
        if (cd <= 0) return true;
        // The stored long is the start time; CooldownSpeed.isReady weighs it against worldTime and
        // the length cd, with the player passed in as well.
        return CooldownSpeed.isReady(player, worldTime, cooldowns.m_128454_(spellKey), cd);
    }

    /**
     * Writes {@code spellKey}'s cooldown start into the tome's persistent `SpellCooldowns`
     * compound.
     */
    public static void startCooldown(ItemStack tome, String spellKey, long worldTime) {
        CompoundTag tag = tome.m_41784_();
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        cooldowns.m_128356_(spellKey, worldTime);
        // Writing the compound back stores the fresh one that is returned when the key was absent;
        // starting the same spell again overwrites its previous time.
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);
    }
}
