/*
 * Holds a fixed list of the mod's code-built structure ids as namespaced strings; the class
 * declares nothing else.
 */
package com.allenia.goldswands.worldgen;

import java.util.List;

/**
 * Holds the ids of the mod's code-built structures.
 */
public final class LocateSuggestionEvents {

    private LocateSuggestionEvents() {
    }

    /**
     * List.of makes the list immutable, and entries keep the order written.
     */
    public static final List<String> CODE_BUILT_STRUCTURES = List.of(
            "goldswands:baabee_hive",
            "goldswands:hermit_house",
            "goldswands:sky_village",
            "goldswands:atlas_tree",
            "goldswands:ruined_aether_portal",
            "goldswands:dead_end_town",
            "goldswands:shimmer_sanctuary",
            "goldswands:abandoned_laboratory",
            "goldswands:void_researcher_tower",
            "goldswands:frostmaw_nest",
            "goldswands:dracosis_castle"
    );
}
