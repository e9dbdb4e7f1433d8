/*
 * Holds the Amalgam Wand's four spell keys, their mana costs and cooldowns, and the cast routine.
 * The cast routine reads the wand stack's LearnedSpells list and SelectedSpell index and checks
 * the cooldown tick stored under SpellCooldowns and the player's mana. It then dispatches to
 * AmalgamSpellEvents, and only a successful dispatch charges mana and stamps the cooldown. Every
 * cast is bracketed by ModEffectStacking begin/end calls, and the end call always runs.
 */
package com.allenia.goldswands.items;

import java.util.Set;

import net.minecraft.world.item.ItemStack;

/**
 * Registry for Amalgam Wand's 3+1 spell-set.
 * These are NOT WildSpells — they have their own keys,
 * cooldowns, mana costs, and cast dispatcher.
 */
public final class AmalgamSpells {
    private AmalgamSpells() {}

    public static final String CONTAINMENT_BREACH_KEY = "goldswands:containment_breach";
    public static final String UNDERTOW_KEY           = "goldswands:undertow";
    public static final String UNSTABLE_FUSION_KEY    = "goldswands:unstable_fusion";
    public static final String BONE_RELIQUARY_KEY     = "goldswands:bone_reliquary"; // not a drop key

    /**
     * Bone Reliquary is left out of DROP_KEYS but is still accepted by isAmalgamKey and the cost
     * and cooldown tables.
     */
    public static final Set<String> DROP_KEYS = Set.of(CONTAINMENT_BREACH_KEY, UNDERTOW_KEY, UNSTABLE_FUSION_KEY);

    public static boolean isAmalgamKey(String key) {
        return DROP_KEYS.contains(key) || BONE_RELIQUARY_KEY.equals(key);
    }

    public static int getManaCost(String key) {
        return switch (key) {
            case CONTAINMENT_BREACH_KEY -> 45;
            case UNDERTOW_KEY           -> 30;
            case UNSTABLE_FUSION_KEY    -> 50;
            case BONE_RELIQUARY_KEY     -> 25;
            // Unknown keys cost nothing, and tryCast's dispatch returns false for them anyway.
            default                     -> 0;
        };
    }

    /**
     * Cooldowns are compared against world game time, so they are in ticks; 1200 is one minute at
     * 20 ticks per second.
     */
    public static int getSpellCooldown(String key) {
        return switch (key) {
            case CONTAINMENT_BREACH_KEY -> 900;
            case UNDERTOW_KEY           -> 600;
            case UNSTABLE_FUSION_KEY    -> 1200;
            case BONE_RELIQUARY_KEY     -> 1200;
            default                     -> 0;
        };
    }

    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long currentTick) {
        int cd = getSpellCooldown(spellKey);
        // A spell with no cooldown, or a stack with no tag, reports zero ticks left.
        if (cd <= 0 || !stack.m_41782_()) return 0L;
        // The last-cast tick comes from SpellCooldowns; a spell never cast reads as 0.
        return CooldownSpeed.remainingTicks(currentTick, stack.m_41783_().m_128469_("SpellCooldowns").m_128454_(spellKey), cd);
    }

    /**
     * Spell cast pipeline for the Amalgam Wand: read the selected learned spell,
     * check cooldown and mana, dispatch to {@link com.allenia.goldswands.spells.AmalgamSpellEvents},
     * and on success charge mana and set the cooldown.
     */
    public static void tryCast(net.minecraft.world.level.Level level,
                               net.minecraft.world.entity.player.Player player,
                               net.minecraft.world.item.ItemStack stack) {
        // Runs only on the server, with a server player and a stack that already has a tag.
        if (!(level instanceof net.minecraft.server.level.ServerLevel serverLevel) || !(player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) || !stack.m_41782_()) return;

        // Tag type 8 reads LearnedSpells as a list of strings.
        net.minecraft.nbt.ListTag learned = stack.m_41783_().m_128437_("LearnedSpells", 8);
        int sel = stack.m_41783_().m_128451_("SelectedSpell");
        // An out-of-range selection, including an empty learned list, does nothing.
        if (sel < 0 || sel >= learned.size()) return;
        String chosen = learned.m_128778_(sel);

        // The matching endSpellCast sits in the finally block, so every early return below still
        // closes the bracket.
        com.allenia.goldswands.effects.ModEffectStacking.beginSpellCast();
        try {
        com.allenia.goldswands.spells.SpellDamageState.beginCast(player);
        long now = level.m_46467_();
        net.minecraft.nbt.CompoundTag cds = stack.m_41783_().m_128469_("SpellCooldowns");
        int cost = getManaCost(chosen);

        // Cooldown is checked before mana, so a spell that is cooling down never reaches the mana
        // check.
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(chosen), getSpellCooldown(chosen))) return;
        if (!com.allenia.goldswands.mana.ManaEvents.hasMana(player, cost)) return;

        boolean cast = switch (chosen) {
            case CONTAINMENT_BREACH_KEY -> com.allenia.goldswands.spells.AmalgamSpellEvents.startBreach(serverLevel, serverPlayer);
            case UNDERTOW_KEY           -> com.allenia.goldswands.spells.AmalgamSpellEvents.startUndertow(serverLevel, serverPlayer);
            case UNSTABLE_FUSION_KEY    -> com.allenia.goldswands.spells.AmalgamSpellEvents.castFusion(serverLevel, serverPlayer);
            case BONE_RELIQUARY_KEY     -> com.allenia.goldswands.spells.AmalgamSpellEvents.raiseReliquary(serverLevel, serverPlayer);
            default                     -> false;
        };

        // A failed dispatch costs no mana and starts no cooldown.
        if (!cast) return;
        com.allenia.goldswands.mana.ManaEvents.useMana(player, cost);
        // The cooldown is stored as the tick of this cast; readiness is worked out later from this
        // tick and the cooldown length.
        cds.m_128356_(chosen, now);
        // getCompound hands back a new, unattached compound when SpellCooldowns is missing, so it
        // is put back to make the first cooldown stick.
        stack.m_41783_().m_128365_("SpellCooldowns", cds);
        com.allenia.goldswands.spells.CastHooks.markSuccess();
        } finally {
            com.allenia.goldswands.effects.ModEffectStacking.endSpellCast();
        }
    }

}
