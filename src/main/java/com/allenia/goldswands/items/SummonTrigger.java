/*
 * Lists when a contract summon steps in to defend its owner. Each constant carries a persisted id
 * and a display label. byId turns a stored id back into a constant, and next cycles through the
 * constants in declaration order.
 */
package com.allenia.goldswands.items;

import javax.annotation.Nullable;

/**
 * What causes a contract-bound mob to auto-defend its owner. The trigger only
 * controls *when* the summon jumps in.
 */
public enum SummonTrigger {

    /** Never auto-defends; the summon only obeys manual orders. */
    NONE("none", "None (manual only)"),

    /** Defend whenever the owner takes any damage. */
    ON_DAMAGE_TAKEN("on_damage_taken", "When I take damage"),

    /** Defend when a creature attacks the owner. */
    ON_ATTACKED_BY_ENTITY("on_attacked_by_entity", "When attacked by a creature"),

    /** Defend when the owner's health drops below a threshold. */
    ON_LOW_HEALTH("on_low_health", "When my health drops below a threshold");

    /**
     * This is the persisted form; byId matches it exactly, so changing an id orphans saved values.
     */
    private final String id;
    private final String label;

    SummonTrigger(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    /** Parses a persisted id, defaulting to {@link #NONE} for missing or unknown. */
    public static SummonTrigger byId(@Nullable String id) {
        if (id != null) {
            for (SummonTrigger value : values()) {
                // The match is case-sensitive.
                if (value.id.equals(id)) return value;
            }
        }
        return NONE;
    }

    /** The next trigger in declaration order, wrapping around. */
    public SummonTrigger next() {
        SummonTrigger[] all = values();
        // Example: ON_LOW_HEALTH has ordinal 3, and (3 + 1) % 4 = 0 gives NONE.
        return all[(ordinal() + 1) % all.length];
    }
}
