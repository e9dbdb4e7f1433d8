package com.allenia.goldswands.entity;

/**
 * Butterfly variant table. A butterfly saves its variant as an index into
 * this table, so reordering or inserting in the middle changes saved
 * butterflies; appending is fine.
 */
public final class ButterflyVariants {
    private ButterflyVariants() {}

    public static final String[] KEYS = new String[] {
        "monarch", "blue_morpho", "tiger_swallowtail", "cabbage_white", "painted_lady",
        "peacock", "red_admiral",
        "glasswing", "azure_drifter",
        "cloudwing", "aurora",
        "dawnbreak", "twilight", "starlit",
        "zephyr", "skyshard",
        "earthen", "tidal",
        "stormcaller", "emberwing",
        "soulfire", "sculkshade", "acidic", "manaite",
        "amethyst", "emerald", "ruby", "sapphire", "topaz",
        "diamond", "obsidian", "rose_quartz",

        // Naturalistic
        "rose", "lavender", "sunflower", "cornflower", "orchid", "poppy",
        "lily_of_the_valley", "atlas_bloom",
        "springtide", "midsummer", "autumn_leaf", "frostwing",
        "rainfall", "thunderhead", "harvest_moon", "snowdrift",

        // Sweet
        "candy_floss", "mint", "lemon_drop", "blueberry",
        "peach", "licorice", "caramel", "rainbow_sherbet",

        // Cosmic
        "nebula", "moonlight", "eclipse", "comet",
        "supernova", "starfield", "midnight", "dracosian",
    };

    public static int count() {
        return KEYS.length;
    }

    public static String keyOf(int variant) {
        return KEYS[Math.floorMod(variant, KEYS.length)];
    }
}
