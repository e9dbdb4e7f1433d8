package com.allenia.goldswands.client;

import java.util.List;

/**
 * In-game update log: the current update's entries, loose patch notes and earlier patches.
 */
public class ModChangelog {

    /** Headline of the current update. */
    public static final String HEADLINE = "End Update part II";

    /** The current update's bulleted entry, one line per bullet. */
    public static final List<String> CURRENT_ENTRY = List.of(

        "Void Researcher added",
        "/locate structure fixed",
        "Plains Walker ability removed from Voidite Armor",
        "Void Walker reworked",
        "Several new Void spells added",
        "Void Walker Amulet added",
        "Void spells now recycle on the Hellish Alter",
        "/season added",
        "Several ice-based weapons added",
        "Holiday Spirit effect added",
        "65 tooltips reworked",
        "Heartbloom Nectar removed",
        "Atlas tree trunk reworked",
        "Atlas boss reworked",
        "Smokable spells added",
        "Dracosis AI and attacks reworked",
        "Dracosis has a defeated animation",
        "Domain expansions added",
        "Mana Detonation removed",
        "Mana Beam heavily rebalanced",
        "Regeneration past level VI fixed",
        "Lightning dragon is the fastest travel method",
        "Summoning Scrolls work on players",
        "Bone meal works on sugar cane",
        "XP crash fixed",
        "Void interaction added (entering the deepest void layer grants \"Whatever you're doing, I hope it's worth it\")",
        "Several more advancements added",
        "Mimics added",
        "Backpacks added: \"Wanderer's Pack\"",
        "Dracosis's Dimension added",
        "Castle for summoning Dracosis added",
        "Dracosian spells added",
        "Dracosis has some drops now"

    );

    /** Title of the loose patch notes, or an empty string for none. */
    public static final String PATCH_TITLE = "";

    /** The loose patch notes listed under {@link #PATCH_TITLE}. */
    public static final List<String> PATCH_NOTES = List.of(
            
    );

    /** Earlier patches, each with its own title and notes. */
    public static final List<PatchSection> PATCH_HISTORY = List.of(

    );

    /** A named patch with its bulleted notes. */
    public record PatchSection(String title, List<String> notes) {}

}
