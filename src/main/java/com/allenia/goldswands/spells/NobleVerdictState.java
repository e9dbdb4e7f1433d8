/*
 * Keeps one marked target per player in the player's persistent data, along with a charge count
 * and the key of the last spell cast while the mark was held. A cast is bracketed by beginCast and
 * then endCast or consumeCharge. beginCast copies the marked UUID into a static field for the
 * length of that cast, and consumeCharge spends one charge when the cast pays out. Casting the
 * same spell key twice in a row drops the mark instead. The static field is one value for the
 * whole server, so it is only meaningful between one beginCast and its matching end.
 */
package com.allenia.goldswands.spells;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class NobleVerdictState {

    public static final float BONUS_PER_HIT = 0.35F;
    private static final int MAX_CHARGES = 3;

    private static final String TAG_MARKED_UUID = "goldswands_noble_verdict_marked";
    private static final String TAG_CHARGES = "goldswands_noble_verdict_charges";
    private static final String TAG_LAST_SPELL = "goldswands_noble_verdict_last_spell";

    /**
     * Non-null only from beginCast until endCast or consumeCharge, and shared by every player.
     */
    private static UUID eligibleTargetThisCast = null;

    private NobleVerdictState() {
    }

    public static boolean isMarked(Player player) {
        return player.getPersistentData().m_128403_(TAG_MARKED_UUID);
    }

    public static void mark(Player player, LivingEntity target) {
        CompoundTag data = player.getPersistentData();
        data.m_128362_(TAG_MARKED_UUID, target.m_20148_());
        // A new mark starts at 6 charges when cursed steel is active for the player, otherwise at
        // 3. Removing the last-spell tag lets any spell follow a fresh mark.
        int baseCharges = CursedSteelState.isActiveFor(player) ? MAX_CHARGES * 2 : MAX_CHARGES;
        data.m_128405_(TAG_CHARGES, baseCharges);
        data.m_128473_(TAG_LAST_SPELL);
    }

    public static void clearMark(Player player) {
        CompoundTag data = player.getPersistentData();
        data.m_128473_(TAG_MARKED_UUID);
        data.m_128473_(TAG_CHARGES);
        data.m_128473_(TAG_LAST_SPELL);
    }

    public static void beginCast(Player player, String spellKey) {
        eligibleTargetThisCast = null;
        CompoundTag data = player.getPersistentData();
        if (!data.m_128403_(TAG_MARKED_UUID)) return;

        String lastSpell = data.m_128441_(TAG_LAST_SPELL) ? data.m_128461_(TAG_LAST_SPELL) : null;
        // A cast with the same key as the previous one breaks the mark: if key "a" was stored, a
        // second "a" clears every tag and leaves no eligible target. A null lastSpell never
        // matches, but spellKey itself must not be null.
        if (spellKey.equals(lastSpell)) {
            clearMark(player);
            return;
        }
        eligibleTargetThisCast = data.m_128342_(TAG_MARKED_UUID);
        // The key is stored only after the target is published, so the next cast is compared
        // against this one.
        data.m_128359_(TAG_LAST_SPELL, spellKey);
    }

    public static void endCast() {
        eligibleTargetThisCast = null;
    }

    public static java.util.UUID eligibleTargetThisCast() {
        return eligibleTargetThisCast;
    }

    public static void consumeCharge(Player player) {
        CompoundTag data = player.getPersistentData();
        // The per-cast target is cleared before anything else, so one cast pays out at most once.
        eligibleTargetThisCast = null;
        if (!data.m_128403_(TAG_MARKED_UUID)) return;

        int charges = data.m_128451_(TAG_CHARGES) - 1;
        // Each consumption removes one charge: 3 becomes 2, then 1, and the third consumption
        // reaches 0 and clears the whole mark.
        if (charges <= 0) {
            clearMark(player);
        } else {
            data.m_128405_(TAG_CHARGES, charges);
        }
    }

    public static void resetOnDeath(Player player) {
        clearMark(player);
    }
}
