/*
 * Static helpers decide which spell keys an elemental tome may cast from other elements, what
 * those spells cost, and how their cooldowns are read. cast runs ForeignSpellRegistry.tryCast on
 * the tome's tag. During that call the caster's UUID sits in ACTIVE, so other code can ask
 * isActive. Afterwards, mana and tag are compared with their values from before the cast to decide
 * the foreign_exchange advancement.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.mana.ManaCapabilityProvider;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Shared rules for casting spells of another element through an elemental
 * tome.
 */
public final class ElementalForeignSpells {
    public static final double MANA_MULTIPLIER = 1.4D;
    /**
     * canLearnMore allows learning while fewer than 15 spells are stored, so a tome holding 14 can
     * take one more.
     */
    public static final int MAX_SPELLS = 15;

    /**
     * UUIDs of players currently inside cast; each entry is added and removed within a single
     * call.
     */
    private static final Set<UUID> ACTIVE = new HashSet<>();

    private ElementalForeignSpells() {}

    /**
     * A key qualifies if it is in either registry set or is a native key of SculkTomeItem.
     */
    public static boolean isEligibleKey(String key) {
        return ForeignSpellRegistry.ALL_KEYS.contains(key)
                || ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(key)
                || SculkTomeItem.isNativeKey(key);
    }

    @Nullable
    public static ForeignSpellRegistry.Element elementOfTome(Item tomeItem) {
        // Checked with instanceof in a fixed order; any other item gives null, which
        // isElementalTome treats as not elemental.
        if (tomeItem instanceof EarthTomeItem) return ForeignSpellRegistry.Element.EARTH;
        if (tomeItem instanceof WaterTomeItem) return ForeignSpellRegistry.Element.WATER;
        if (tomeItem instanceof LightningTomeItem) return ForeignSpellRegistry.Element.LIGHTNING;
        if (tomeItem instanceof FireTomeItem) return ForeignSpellRegistry.Element.FIRE;
        if (tomeItem instanceof SoulTomeItem) return ForeignSpellRegistry.Element.SOUL;
        return null;
    }

    public static boolean canLearnMore(ItemStack tome) {
        return TomeSpellAccess.learnedSpellsOf(tome).size() < MAX_SPELLS;
    }

    public static boolean isElementalTome(Item tomeItem) {
        return elementOfTome(tomeItem) != null;
    }

    public static boolean isForeign(ForeignSpellRegistry.Element own, String key) {
        // A key with no known element is not foreign, and neither is one of the tome's own
        // element.
        ForeignSpellRegistry.Element element = ForeignSpellRegistry.elementOf(key);
        return element != null && element != own;
    }

    public static int manaCostFor(ForeignSpellRegistry.Element own, String key) {
        if (!isForeign(own, key)) return 0;
        // Foreign spells cost 1.4 times the registry cost, rounded up: 10 becomes 14, and 7
        // becomes 10 (from 9.8). Non-foreign keys cost 0.
        return (int) Math.ceil(ForeignSpellRegistry.getManaCost(key) * MANA_MULTIPLIER);
    }

    public static int cooldownFor(ForeignSpellRegistry.Element own, String key) {
        if (!isForeign(own, key)) return 0;
        // The cooldown comes from the registry unchanged, with no multiplier.
        return ForeignSpellRegistry.getSpellCooldown(key);
    }

    public static long cooldownRemaining(ItemStack stack, String key, long now) {
        // A stack for which m_41782_ is false reports no remaining cooldown and never passes a tag
        // to the registry.
        if (!stack.m_41782_()) return 0L;
        return ForeignSpellRegistry.getSpellCooldownRemainingTicks(stack.m_41783_(), key, now);
    }

    public static void cast(Level level, Player player, ItemStack stack, String key) {
        ACTIVE.add(player.m_20148_());
        // before is taken ahead of the cast so it can be compared with the tag afterwards.
        CompoundTag before = stack.m_41784_().m_6426_();
        // A missing capability reads as 0 both before and after, so it never counts as spending
        // mana.
        int manaBefore = player.getCapability(ManaCapabilityProvider.MANA)
                .map(cap -> cap.getMana())
                .orElse(0);
        try {
            ForeignSpellRegistry.tryCast(level, player, stack.m_41784_(), key);
        } finally {
            // finally removes the UUID even if tryCast throws; in that case the exception
            // propagates and no advancement is checked.
            ACTIVE.remove(player.m_20148_());
        }
        int manaAfter = player.getCapability(ManaCapabilityProvider.MANA)
                .map(cap -> cap.getMana())
                .orElse(0);
        // A cast counts if it spent mana or changed the tome's state.
        if (manaAfter < manaBefore || !before.equals(stack.m_41784_())) {
            ModAdvancements.awardOnce(player, "foreign_exchange", "done");
        }
    }

    public static boolean isActive(Player player) {
        return ACTIVE.contains(player.m_20148_());
    }
}
