/*
 * Brackets each spell activation with a stack of frames: open pushes one, and begin fills the
 * innermost with the caster, spell key, mana-call count and a copy of the tracked persistent-data
 * keys, then starts per-cast state in six state classes. close treats the cast as done if
 * markSuccess set the flag or the mana-call count moved. A done cast bumps a global counter,
 * notifies Echoes of Deception and, when asked, breaks the Essence of Silver Prince chain;
 * otherwise the tracked keys are put back. Every begun frame must reach close, which always ends
 * the per-cast state.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.items.EchoesOfDeceptionEvents;
import com.allenia.goldswands.items.EssenceOfSilverPrinceEvents;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Per-cast lifecycle for spells. It wraps one activation: set the caster-scoped spell-state
 * flags, run the cast, then on success count it and report it; on failure roll back the tracked
 * persistent state. The per-cast state is ended in either case.
 */
public final class CastHooks {
    private CastHooks() {
    }

    /** Persistent-data roots belonging to this module's spell-runtime state, saved in a snapshot. */
    private static final String[] TRACKED_PREFIXES = {
            "goldswands_false_god", "goldswands_perfect_lie",
            "goldswands_conviction", "goldswands_noble_verdict"
    };

    /**
     * Mutable per-activation struct carrying the cast's outcome until {@link #close}.
     * {@code breaksEssence} controls whether a successful cast ends Essence of Silver Prince.
     */
    public static final class Frame {
        /**
         * Set by begin; a frame that was only opened skips everything in close.
         */
        private boolean begun;
        private boolean success;
        private Player player;
        private Level level;
        private String spellKey;
        private boolean breaksEssence;
        /** {@link ManaEvents#useManaCalls()} when this activation began; a change means mana was spent. */
        private long manaCallsAtBegin;
        /** Pre-cast spell-state snapshot, restored wholesale on failure. */
        private CompoundTag snapshot;
    }

    /**
     * Innermost frame on top; being static, all casts share this one stack.
     */
    private static final Deque<Frame> FRAMES = new ArrayDeque<>();

    private static long successfulCasts = 0;
    /**
     * Updated by begin even when the cast later fails, and empty before any cast.
     */
    private static String lastBegunSpellKey = "";

    public static String lastBegunSpellKey() {
        return lastBegunSpellKey;
    }

    public static long successfulCasts() {
        return successfulCasts;
    }

    /** Pushes a new cast frame so a dispatch body can signal its outcome back to {@link #close}. */
    public static Frame open() {
        Frame frame = new Frame();
        FRAMES.push(frame);
        return frame;
    }

    /**
     * Starts an activation on the innermost open frame, opening one if none exists. Snapshots
     * this module's persistent-data state so a cast that ends up failing can roll back cleanly,
     * then begins each spell-state module's per-cast state. Returns the frame it filled, so a
     * caller that had none open can pass it to {@link #close}.
     */
    public static Frame begin(Level level, Player player, String spellKey, boolean breaksEssence) {
        // Calling begin twice on one frame overwrites the earlier activation's fields and
        // snapshot.
        Frame frame = FRAMES.peek();
        if (frame == null) {
            frame = open();
        }
        frame.begun = true;
        frame.player = player;
        frame.level = level;
        frame.spellKey = spellKey;
        lastBegunSpellKey = spellKey;
        frame.breaksEssence = breaksEssence;
        // Only the change matters: 5 calls at begin and 6 at close counts as a cast.
        frame.manaCallsAtBegin = ManaEvents.useManaCalls();
        // Taken before the six beginCast calls, so a restore returns the keys to how they stood
        // before any of those calls ran.
        frame.snapshot = snapshot(player.getPersistentData());
        FalseGodState.beginCast(player, spellKey);
        PerfectLieState.beginCast(player);
        ConvictionState.beginCast(player, spellKey, level.m_46467_());
        NobleVerdictState.beginCast(player, spellKey);
        DragonRageState.beginCast(player);
        SpellDamageState.beginCast(player);
        return frame;
    }

    /** The dispatch saw a branch that should count as a cast even though it charged no mana. */
    public static void markSuccess() {
        // Marks only the innermost frame; with no frame open it does nothing.
        Frame frame = FRAMES.peek();
        if (frame != null) {
            frame.success = true;
        }
    }

    /**
     * Finishes a frame from {@link #open}: a success — an explicit {@link #markSuccess} or
     * any mana use since {@link #begin} — is counted, reported to Echoes of Deception, and
     * breaks the Essence of Silver Prince chain if requested. Otherwise the tracked state is
     * restored from the snapshot. The per-cast state of every spell-state module is always ended.
     */
    public static void close(Frame frame) {
        // Removes this exact frame even when it is not on top, so nested frames may close out of
        // order.
        FRAMES.remove(frame);
        if (!frame.begun) {
            return;
        }
        try {
            // Either signal is enough, so a branch that called markSuccess but spent no mana still
            // counts.
            boolean cast = frame.success || ManaEvents.useManaCalls() != frame.manaCallsAtBegin;
            if (cast) {
                successfulCasts += 1;
                EchoesOfDeceptionEvents.echoAgainstPlayer(frame.player,
                        EchoesOfDeceptionEvents.notifyAbilityUsed(frame.player, frame.spellKey));
                if (frame.breaksEssence) {
                    EssenceOfSilverPrinceState.breakChain(frame.player, frame.level.m_46467_());
                    EssenceOfSilverPrinceEvents.syncState(frame.player);
                }
            } else {
                // Nothing was cast: restore the per-cast spell state so it doesn't latch on for free.
                restore(frame.player.getPersistentData(), frame.snapshot);
            }
        } finally {
            // Always end the per-cast state, even if reporting throws.
            FalseGodState.endCast();
            PerfectLieState.endCast();
            ConvictionState.endCast();
            NobleVerdictState.endCast();
            DragonRageState.endCast();
            SpellDamageState.consume();
        }
    }

    /** A snapshot carrying only this module's spell-runtime state. */
    private static CompoundTag snapshot(CompoundTag data) {
        CompoundTag copy = new CompoundTag();
        // Only keys passing isTracked are copied; the rest of the persistent data is left out here
        // and never touched by restore.
        for (String key : data.m_128431_()) {
            if (isTracked(key)) {
                copy.m_128365_(key, data.m_128423_(key).m_6426_());
            }
        }
        return copy;
    }

    /** Wipes everything currently stored under the tracked prefixes and restores the snapshot. */
    private static void restore(CompoundTag data, CompoundTag snapshot) {
        // Keys are copied into a list first, so removing them does not disturb iteration over the
        // tag's live key set.
        for (String key : new ArrayList<>(data.m_128431_())) {
            if (isTracked(key)) {
                data.m_128473_(key);
            }
        }
        // Copying the snapshot back means tracked keys added during the failed cast are gone, and
        // ones it changed or removed return to their earlier values.
        for (String key : snapshot.m_128431_()) {
            data.m_128365_(key, snapshot.m_128423_(key).m_6426_());
        }
    }

    private static boolean isTracked(String key) {
        for (String prefix : TRACKED_PREFIXES) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
