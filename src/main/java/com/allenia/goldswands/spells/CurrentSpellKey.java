/*
 * Holds the spell key of the running cast in a single static slot, which run sets for the duration
 * of a body and get or of read when damage is attributed. of prefers that scoped key and otherwise
 * falls back to the key stored under SPAWN_KEY_TAG on the damage's direct source entity.
 */
package com.allenia.goldswands.spells;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/** The wand spell key of the spell currently being cast, so damage dealt inside a scoped
 * body can be attributed to its spell. Entities spawned by a spell may also carry the key
 * in their persistent data for hits dealt outside that scope. */
public final class CurrentSpellKey {

    public static final String SPAWN_KEY_TAG = "goldswands_spell_key";

    @Nullable
    private static String current;

    private CurrentSpellKey() {}

    @Nullable
    public static String get() { return current; }

    /** Scope the key around a body: inside the scope {@link #get()} reports
     * {@code key} (save/restore, so nested scopes unwind correctly). A null/empty key runs
     * the body without scoping, leaving any enclosing key visible. */
    public static boolean run(@Nullable String key, BooleanSupplier body) {
        if (key == null || key.isEmpty()) return body.getAsBoolean();
        // Saving the outer key and restoring it in finally means an exception thrown by the body
        // still restores the outer key.
        String saved = current;
        current = key;
        try {
            return body.getAsBoolean();
        } finally {
            current = saved;
        }
    }

    public static void run(@Nullable String key, Runnable body) {
        // Adapts a Runnable to the BooleanSupplier overload; the constant true result is
        // discarded.
        run(key, () -> { body.run(); return true; });
    }

    /** The key to attribute an outgoing hit to: the scoped key first, then the key
     * stored on the hit's direct source entity. */
    @Nullable
    public static String of(DamageSource source) {
        // A scoped key wins even over a tagged entity, so a spawned entity's hit landing during
        // another cast is credited to that cast.
        if (current != null) return current;
        Entity direct = source.m_7640_();
        return direct != null && direct.getPersistentData().m_128441_(SPAWN_KEY_TAG)
                ? direct.getPersistentData().m_128461_(SPAWN_KEY_TAG) : null;
    }
}
