/*
 * Defines a fixed catalogue of spell outcomes, each pairing a first-person sentence with effects
 * for the caster, effects for those nearby, one-shot world actions, and lowercase trigger phrases.
 * Each constant is built through def, which calls the private constructor, and the constructor
 * appends the new instance to the shared ALL list, so that list follows the declaration order of
 * the constants. match lowercases free text, walks that list, and returns the first choice whose
 * phrase occurs in the text; all hands out the same list. Static initializers run top to bottom,
 * so ALL, NONE_FX and NONE_ACT must stay declared above the catalogue.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

/**
 * The catalogue of Gold Wand effects, each phrased as if the caster declared
 * them true ("I cannot die").
 *
 * For each choice this holds the sentence, the self-buffs applied when cast,
 * any nearby effects, and the immediate world actions it triggers. Text is
 * mapped to a choice by keyword (see {@link #match}).
 */
public class RewriteRealityChoice {

    /**
     * Names the immediate one-shot actions a choice can list in its actions field; several choices
     * share one, for example HEAL_FULL is listed by WOUNDS_CLOSE, TRUE_HEALER and PHOENIX_RISING.
     */
    public enum Action {
        EXTINGUISH_SELF, RESET_FALL, RESET_FREEZE, REFILL_AIR, REFILL_MANA, REFILL_HUNGER,
        HEAL_FULL, BLINK_FORWARD, STRIKE_LIGHTNING_NEARBY_HOSTILE, IGNITE_NEARBY_HOSTILE,
        LAUNCH_NEARBY_UP, CLEAR_WEATHER, GIVE_GOLD_NUGGETS, GIVE_XP, PULL_NEARBY_IN,
        REPEL_NEARBY_OUTWARD, DISARM_NEARBY_PROJECTILES, CURE_SELF_HARMFUL
    }

    /** An effect to apply to the caster (or nearby) when a choice is recorded. */
    public record EffectSpec(MobEffect effect, int amplifier) {}

    /**
     * Filled only by the constructor, and declared above the catalogue because static fields
     * initialize in textual order; placed after the constants, it would still be null when the
     * first def call runs, and the class would fail to initialize with a NullPointerException.
     */
    private static final List<RewriteRealityChoice> ALL = new ArrayList<>();

    /**
     * The declared sentence, stored exactly as written; match never reads it, since matching uses
     * only the keywords.
     */
    public final String sentence;
    public final List<EffectSpec> selfEffects;
    /**
     * Kept apart from selfEffects so a choice can affect only its surroundings, as SLOW_TIME does
     * with an empty self list and two nearby specs.
     */
    public final List<EffectSpec> nearbyEffects;
    /**
     * Usually a single action or NONE_ACT; many choices combine effects with an action, such as
     * FIREPROOF listing EXTINGUISH_SELF alongside its effect.
     */
    public final List<Action> actions;
    /** Lowercase phrases any of which mark this choice as the writer's verdict. */
    private final String[] keywords;

    /**
     * Private, so def is the only way to create a choice, and every choice therefore passes
     * through the registration step below.
     */
    private RewriteRealityChoice(String sentence, List<EffectSpec> self, List<EffectSpec> nearby,
            List<Action> actions, String... keywords) {
        this.sentence = sentence;
        this.selfEffects = self;
        this.nearbyEffects = nearby;
        this.actions = actions;
        this.keywords = keywords;
        // Registering here puts each instance into ALL exactly once, at the moment its static
        // initializer runs, which is what gives match its declaration-order priority.
        ALL.add(this);
    }

    // ── effect-list shorthand ───────────────────────────────────────────────────
    private static List<EffectSpec> fx(Object... pairs) {
        // Builds a mutable list from alternating effect and amplifier arguments, so that one call
        // can describe any number of effects.
        List<EffectSpec> list = new ArrayList<>();
        // Steps by two so that i always points at an effect and i + 1 at its amplifier; fx(A, 3,
        // B, 2) runs with i = 0 and i = 2 and yields the specs (A, 3) and (B, 2).
        for (int i = 0; i < pairs.length; i += 2) {
            // An odd argument count throws ArrayIndexOutOfBoundsException, a swapped pair throws
            // ClassCastException, and a null amplifier throws NullPointerException when it is
            // unboxed to int.
            list.add(new EffectSpec((MobEffect) pairs[i], (Integer) pairs[i + 1]));
        }
        return list;
    }

    /**
     * List.of returns an immutable list and throws NullPointerException if any action is null.
     */
    private static List<Action> act(Action... actions) {
        return List.of(actions);
    }

    /**
     * Shared empty immutable lists that stand for no effects and no actions, declared above the
     * catalogue for the same initialization-order reason as ALL.
     */
    private static final List<EffectSpec> NONE_FX = List.of();
    private static final List<Action> NONE_ACT = List.of();

    /**
     * Thin factory wrapper that keeps the catalogue lines short; the constructor it calls does the
     * registration.
     */
    private static RewriteRealityChoice def(String sentence, List<EffectSpec> self,
            List<EffectSpec> nearby, List<Action> actions, String... keywords) {
        return new RewriteRealityChoice(sentence, self, nearby, actions, keywords);
    }

    // ── The catalogue ───────────────────────────────────────────────────────────

    // — Survival & defense —
    public static final RewriteRealityChoice IMMORTAL = def("I cannot die",
            fx(ModEffects.REALITY_INVULNERABLE.get(), 0), NONE_FX, NONE_ACT,
            "not die", "never die", "n't die", "death", "immortal", "invincib", "unkillable", "undying");
    /**
     * Its phrase "retribution" matches anywhere in the text, so any sentence using that word
     * selects this choice, provided no earlier choice has already matched.
     */
    public static final RewriteRealityChoice THORNS_OF_FATE = def("Every blow returns to its sender",
            fx(ModEffects.REALITY_REFLECT.get(), 0), NONE_FX, NONE_ACT,
            "thorns", "returns to its sender", "retribution");
    public static final RewriteRealityChoice ARROWS_MISS = def("Arrows cannot find me",
            fx(ModEffects.REALITY_IGNORE_PROJECTILES.get(), 0), NONE_FX, NONE_ACT,
            "arrows cannot", "projectiles miss", "no arrow");
    public static final RewriteRealityChoice DIAMOND_SKIN = def("My skin is diamond",
            fx(MobEffects.f_19606_, 3), NONE_FX, NONE_ACT,
            "skin is diamond", "hardened flesh");
    /**
     * Two effect pairs expand to two specs: the first effect at amplifier 3, the second at
     * amplifier 2.
     */
    public static final RewriteRealityChoice UNSTOPPABLE_FORCE = def("Nothing can stand before me",
            fx(MobEffects.f_19600_, 3, MobEffects.f_19596_, 2), NONE_FX, NONE_ACT,
            "nothing can stand", "unstoppable");
    public static final RewriteRealityChoice IRON_WILL = def("My will cannot be broken",
            fx(MobEffects.f_19617_, 2), NONE_FX, act(Action.CURE_SELF_HARMFUL),
            "will cannot be broken", "iron will", "unbroken spirit", "willpower");
    /**
     * Uses the same first effect as STONE_FISTS but at amplifier 9 rather than 6; "smash" is a
     * bare word and matches inside longer words such as "smashing".
     */
    public static final RewriteRealityChoice GODLY_STRENGTH = def("My fists shatter mountains",
            fx(MobEffects.f_19600_, 9), NONE_FX, NONE_ACT,
            "shatter mountains", "mighty fists", "smash");
    public static final RewriteRealityChoice STONE_FISTS = def("My fists are carved from mountains",
            fx(MobEffects.f_19600_, 6), NONE_FX, NONE_ACT,
            "carved from mountains", "crushing blow");
    public static final RewriteRealityChoice DAMAGE_SPONGE = def("I absorb all pain",
            fx(MobEffects.f_19617_, 5), NONE_FX, NONE_ACT,
            "absorb all pain", "sponge for pain", "soak every blow");
    public static final RewriteRealityChoice ANCHORED = def("I am anchored to this world",
            fx(MobEffects.f_19606_, 1, MobEffects.f_19617_, 1), NONE_FX, NONE_ACT,
            "anchored to this world", "rooted to the earth", "unmovable");
    public static final RewriteRealityChoice BONES_OF_IRON = def("My bones are forged from iron",
            fx(MobEffects.f_19606_, 1, MobEffects.f_19617_, 2), NONE_FX, NONE_ACT,
            "bones are forged", "iron marrow", "forged skeleton");
    public static final RewriteRealityChoice WARDEN_OF_SELF = def("I ward off all harm",
            fx(MobEffects.f_19606_, 2, MobEffects.f_19617_, 2), NONE_FX, NONE_ACT,
            "ward off all harm", "shield eternal", "protection absolute");
    /**
     * Three pairs give three self-effects; the three arguments after NONE_FX and NONE_ACT are its
     * keywords.
     */
    public static final RewriteRealityChoice BLESSED_GROUND = def("Blessed be this ground",
            fx(MobEffects.f_19606_, 1, MobEffects.f_19605_, 2, MobEffects.f_19617_, 1),
            NONE_FX, NONE_ACT, "blessed be this ground", "sacred protection", "holy shield");
    public static final RewriteRealityChoice MOUNTAIN_HEART = def("My heart is the mountain's heart",
            fx(MobEffects.f_19606_, 1, MobEffects.f_19616_, 3), NONE_FX, NONE_ACT,
            "mountain's heart", "heart of stone beats");

    // — Magic & the arcane —
    public static final RewriteRealityChoice LIMITLESS_MANA = def("Mana is limitless",
            fx(ModEffects.REALITY_LIMITLESS_MANA.get(), 0), NONE_FX, NONE_ACT,
            "mana is limitless", "unlimited mana", "infinite mana");
    public static final RewriteRealityChoice MAGIC_INSTANT = def("Spells answer me instantly",
            fx(ModEffects.REALITY_NO_COOLDOWN.get(), 0), NONE_FX, NONE_ACT,
            "spells answer", "magic obeys no delay", "no cooldown");
    public static final RewriteRealityChoice OVERFLOWING_POWER = def("My power overflows",
            fx(MobEffects.f_19598_, 2), NONE_FX, act(Action.REFILL_MANA),
            "power overflows", "surge of magic");
    public static final RewriteRealityChoice CLARITY_OF_MIND = def("My mind is absolute clarity",
            fx(MobEffects.f_19598_, 1, MobEffects.f_19621_, 1), NONE_FX, NONE_ACT,
            "absolute clarity", "clear mind, sharp hands", "focus eternal");
    /**
     * Has empty effect lists in both slots, so casting it does nothing but the GIVE_XP action.
     */
    public static final RewriteRealityChoice ANCIENT_WISDOM = def("I hold the wisdom of ages",
            NONE_FX, NONE_FX, act(Action.GIVE_XP),
            "wisdom of ages", "ancient knowledge", "eternal wisdom");

    // — Elements —
    public static final RewriteRealityChoice FIREPROOF = def("Fire cannot burn me",
            fx(MobEffects.f_19607_, 0), NONE_FX, act(Action.EXTINGUISH_SELF),
            "fire cannot burn", "flames spare me");
    public static final RewriteRealityChoice SALAMANDER_SKIN = def("I was born of flame",
            fx(MobEffects.f_19607_, 0, MobEffects.f_19605_, 1), NONE_FX, NONE_ACT,
            "born of flame", "lava kissed skin");
    public static final RewriteRealityChoice EMBER_HEART = def("An ember burns eternal in my heart",
            fx(MobEffects.f_19607_, 0, MobEffects.f_19605_, 0), NONE_FX, NONE_ACT,
            "ember burns eternal", "warmth eternal", "fire within me");
    public static final RewriteRealityChoice FROST_IMMUNE = def("Cold cannot touch me",
            fx(MobEffects.f_19606_, 0), NONE_FX, act(Action.RESET_FREEZE),
            "cold cannot touch", "frost spares me", "chill fades");
    /**
     * Shares its only action with STORMCALLER; the two differ only in sentence and keywords, so
     * "thunder answers me" selects this one and "call the storm" selects STORMCALLER.
     */
    public static final RewriteRealityChoice LIGHTNING_CALL = def("Lightning obeys my call",
            NONE_FX, NONE_FX, act(Action.STRIKE_LIGHTNING_NEARBY_HOSTILE),
            "lightning obeys", "thunder answers me", "storm caller");
    public static final RewriteRealityChoice STORMCALLER = def("I call the storm itself",
            NONE_FX, NONE_FX, act(Action.STRIKE_LIGHTNING_NEARBY_HOSTILE),
            "call the storm", "thunder is my voice", "storm answers me");
    /**
     * Shares LAUNCH_NEARBY_UP with TITAN_STEP; whichever keyword occurs in the text decides which
     * sentence is reported.
     */
    public static final RewriteRealityChoice EARTH_BENDS = def("The earth bends to my will",
            NONE_FX, NONE_FX, act(Action.LAUNCH_NEARBY_UP),
            "earth bends", "ground trembles", "quake at my feet");
    public static final RewriteRealityChoice TITAN_STEP = def("A titan's footfall shakes the world",
            NONE_FX, NONE_FX, act(Action.LAUNCH_NEARBY_UP),
            "titan's footfall", "giant's footfall", "world shakes beneath me");
    public static final RewriteRealityChoice GROUND_IS_LAVA = def("The ground is lava for my foes",
            NONE_FX, NONE_FX, act(Action.IGNITE_NEARBY_HOSTILE),
            "ground is lava", "earth ignites beneath them");
    public static final RewriteRealityChoice SKIES_CLEAR = def("The skies clear at my command",
            fx(MobEffects.f_19593_, 0), NONE_FX, act(Action.CLEAR_WEATHER),
            "skies clear", "weather bends to me", "rain cannot fall");
    public static final RewriteRealityChoice TIDES_OBEY = def("The tides obey me",
            fx(MobEffects.f_19593_, 1), NONE_FX, act(Action.CLEAR_WEATHER),
            "tides obey", "ocean bends to my will", "waves part");
    public static final RewriteRealityChoice STONE_ARMOR = def("I am encased in stone",
            fx(ModEffects.STONE_SKIN.get(), 2), NONE_FX, NONE_ACT,
            "encased in stone", "armor of earth");
    /**
     * The short phrases "flight" and "soar" match as substrings, so "soaring" or "flights" also
     * select this choice unless an earlier choice matched first.
     */
    public static final RewriteRealityChoice WINDBORNE = def("I am the wind",
            fx(MobEffects.f_19596_, 5, MobEffects.f_19603_, 3, MobEffects.f_19591_, 0),
            NONE_FX, NONE_ACT,
            "i am the wind", "flight", "soar");

    // — Space, time & manipulation —
    public static final RewriteRealityChoice WEIGHTLESS = def("Gravity forgets me",
            fx(MobEffects.f_19591_, 0, MobEffects.f_19620_, 0), NONE_FX, act(Action.RESET_FALL),
            "gravity forgets", "weightless", "feather-light");
    public static final RewriteRealityChoice VOID_CANNOT_CLAIM = def("The void cannot claim me",
            fx(MobEffects.f_19591_, 0), NONE_FX, act(Action.RESET_FALL),
            "void cannot claim", "abyss spares me", "endless fall means nothing");
    public static final RewriteRealityChoice PHASE_WALK = def("Walls cannot hold me",
            NONE_FX, NONE_FX, act(Action.BLINK_FORWARD),
            "walls cannot hold", "walk through walls", "phase beyond");
    public static final RewriteRealityChoice HASTE_OF_GODS = def("My hands move faster than thought",
            fx(MobEffects.f_19598_, 4, MobEffects.f_19596_, 1), NONE_FX, NONE_ACT,
            "faster than thought", "quick as thought", "nimble fingers");
    public static final RewriteRealityChoice GIANTS_STRIDE = def("A giant's stride carries me",
            fx(MobEffects.f_19596_, 2, MobEffects.f_19603_, 2), NONE_FX, NONE_ACT,
            "giant's stride", "cover the world in steps", "long legs carry me");
    public static final RewriteRealityChoice MOUNTAIN_GOAT = def("I climb like a mountain goat",
            fx(MobEffects.f_19603_, 3, MobEffects.f_19591_, 0), NONE_FX, NONE_ACT,
            "climb like a mountain goat", "sure-footed", "never stumble");
    public static final RewriteRealityChoice SKY_DOMINION = def("The sky is my dominion",
            fx(MobEffects.f_19620_, 0, MobEffects.f_19591_, 0, MobEffects.f_19596_, 1), NONE_FX, NONE_ACT,
            "sky is my dominion", "eagle's throne", "dominion of clouds");
    /**
     * Applies nothing to the caster; both effects go into the nearby list at amplifier 3.
     */
    public static final RewriteRealityChoice SLOW_TIME = def("Time is slower",
            NONE_FX, fx(MobEffects.f_19597_, 3, MobEffects.f_19599_, 3), NONE_ACT,
            "time is slower", "sluggish moment", "time itself slows");
    public static final RewriteRealityChoice GRAVITY_REVERSED = def("Gravity turns against my enemies",
            NONE_FX, fx(MobEffects.f_19620_, 0), NONE_ACT,
            "gravity turns against", "foes rise helpless", "enemies fall upward");
    public static final RewriteRealityChoice DOOM_UPON_FOES = def("Doom finds my enemies",
            NONE_FX, fx(MobEffects.f_19613_, 2, MobEffects.f_19597_, 2), NONE_ACT,
            "doom finds my enemies", "cursed be my foes", "weakness finds them");
    public static final RewriteRealityChoice MAGNETIC_PULL = def("I draw everything near",
            NONE_FX, NONE_FX, act(Action.PULL_NEARBY_IN),
            "draw everything near", "pull them close", "magnetism absolute");
    public static final RewriteRealityChoice FORCE_FIELD = def("A force field surrounds me",
            NONE_FX, NONE_FX, act(Action.REPEL_NEARBY_OUTWARD),
            "force field surrounds", "push them away", "repel all");
    public static final RewriteRealityChoice WEAPONS_CRUMBLE = def("Every blade dulls before me",
            NONE_FX, NONE_FX, act(Action.DISARM_NEARBY_PROJECTILES),
            "blade dulls", "weapons crumble", "shafts break midair");

    // — Senses & stealth —
    public static final RewriteRealityChoice TRUE_SIGHT = def("I see all",
            fx(MobEffects.f_19611_, 0), fx(MobEffects.f_19619_, 0), NONE_ACT,
            "i see all", "vision of everything", "nothing escapes my sight");
    /**
     * Carries only a nearby effect, unlike TRUE_SIGHT and HAWK_EYES, which also give the caster
     * one.
     */
    public static final RewriteRealityChoice EYES_OF_TRUTH = def("Nothing hides from me",
            NONE_FX, fx(MobEffects.f_19619_, 0), NONE_ACT,
            "nothing hides from me", "truth reveals itself", "i see through lies");
    /**
     * Has the same self and nearby specs as TRUE_SIGHT and differs only in its sentence and
     * keywords.
     */
    public static final RewriteRealityChoice HAWK_EYES = def("I have the eyes of a hawk",
            fx(MobEffects.f_19611_, 0), fx(MobEffects.f_19619_, 0), NONE_ACT,
            "eyes of a hawk", "falcon sight", "keen predator gaze");
    public static final RewriteRealityChoice PREDATOR_SENSE = def("I am the hunter in the night",
            fx(MobEffects.f_19611_, 0, MobEffects.f_19596_, 1), NONE_FX, NONE_ACT,
            "hunter in the night", "predator's gaze");
    public static final RewriteRealityChoice NIGHT_IS_DAY = def("Night is day to my eyes",
            fx(MobEffects.f_19611_, 0), NONE_FX, NONE_ACT,
            "night is day", "daylight eyes");
    public static final RewriteRealityChoice HIDDEN_FROM_SIGHT = def("I am hidden from all eyes",
            fx(MobEffects.f_19609_, 0), NONE_FX, NONE_ACT,
            "hidden from all eyes", "invisible to all", "unseen by all");
    public static final RewriteRealityChoice UNSEEN_BY_MONSTERS = def("Monsters cannot see me",
            fx(MobEffects.f_19609_, 0), NONE_FX, NONE_ACT,
            "monsters cannot see", "ignored by beasts", "beneath their notice");
    public static final RewriteRealityChoice SHADOW_STEP = def("I am one with shadows",
            fx(MobEffects.f_19609_, 0, MobEffects.f_19596_, 1), NONE_FX, NONE_ACT,
            "one with shadows", "shade walker", "shadow step");
    public static final RewriteRealityChoice SERPENTS_GRACE = def("I slither unseen like a serpent",
            fx(MobEffects.f_19609_, 0, MobEffects.f_19596_, 0), NONE_FX, NONE_ACT,
            "slither unseen", "serpent's grace", "silent as a snake");
    public static final RewriteRealityChoice HEAR_ALL = def("I hear every whisper",
            NONE_FX, fx(MobEffects.f_19619_, 0), NONE_ACT,
            "hear every whisper", "keen ears", "i hear all");

    // — Body & health —
    public static final RewriteRealityChoice PURE_BLOOD = def("Poison cannot touch me",
            fx(ModEffects.REALITY_PURIFIED.get(), 0), NONE_FX, act(Action.CURE_SELF_HARMFUL),
            "poison cannot touch", "purify my blood", "toxin fades");
    public static final RewriteRealityChoice WOUNDS_CLOSE = def("My wounds close instantly",
            fx(MobEffects.f_19605_, 4), NONE_FX, act(Action.HEAL_FULL),
            "wounds close instantly", "flesh mends", "heal instantly");
    /**
     * Identical in effects and action to WOUNDS_CLOSE; only the sentence and keywords set them
     * apart.
     */
    public static final RewriteRealityChoice TRUE_HEALER = def("I mend all wounds",
            fx(MobEffects.f_19605_, 4), NONE_FX, act(Action.HEAL_FULL),
            "mend all wounds", "healer's touch", "every scar fades");
    public static final RewriteRealityChoice PHOENIX_RISING = def("I rise like the phoenix",
            fx(MobEffects.f_19605_, 2, MobEffects.f_19607_, 0), NONE_FX, act(Action.HEAL_FULL),
            "rise like the phoenix", "reborn from ash", "second wind eternal");
    public static final RewriteRealityChoice HEART_OF_GIANT = def("My heart beats like a giant's",
            fx(MobEffects.f_19616_, 3), NONE_FX, NONE_ACT,
            "heart beats like a giant", "vast vitality");
    public static final RewriteRealityChoice UNTIRING_BODY = def("My body never tires",
            fx(MobEffects.f_19618_, 0, MobEffects.f_19596_, 0), NONE_FX, NONE_ACT,
            "body never tires", "endless stamina", "tireless legs");
    /**
     * The amplifier of 1 here, against 0 in UNTIRING_BODY, is the only difference in their shared
     * first effect; this one also adds REFILL_HUNGER.
     */
    public static final RewriteRealityChoice NEVER_HUNGER = def("I need no food",
            fx(MobEffects.f_19618_, 1), NONE_FX, act(Action.REFILL_HUNGER),
            "need no food", "never hunger", "sustenance eternal");
    public static final RewriteRealityChoice AQUATIC = def("Water cannot drown me",
            fx(MobEffects.f_19608_, 0, MobEffects.f_19593_, 0), NONE_FX, act(Action.REFILL_AIR),
            "water cannot drown", "breathe underwater", "ocean spares me");
    public static final RewriteRealityChoice ENDLESS_BREATH = def("My lungs know no end",
            fx(MobEffects.f_19608_, 0), NONE_FX, act(Action.REFILL_AIR),
            "lungs know no end", "endless breath", "i need no air");
    public static final RewriteRealityChoice RIVER_GRACE = def("I flow like the current",
            fx(MobEffects.f_19593_, 1, MobEffects.f_19596_, 0), NONE_FX, NONE_ACT,
            "flow like the current", "river's own grace", "swift as the stream");

    // — Natural magic —
    public static final RewriteRealityChoice FORTUNES_FAVOR = def("Fortune favors me",
            fx(MobEffects.f_19621_, 2), NONE_FX, NONE_ACT,
            "fortune favors", "lucky star", "fortune smiles");
    public static final RewriteRealityChoice STARS_ALIGN = def("The stars align for me",
            fx(MobEffects.f_19621_, 1, MobEffects.f_19605_, 0, MobEffects.f_19617_, 0), NONE_FX, NONE_ACT,
            "stars align", "cosmic favor", "heavens smile upon");
    /**
     * Declared last, so match reaches its keywords only after every other choice has failed to
     * match.
     */
    public static final RewriteRealityChoice MIDAS_TOUCH = def("Everything I touch turns to gold",
            NONE_FX, NONE_FX, act(Action.GIVE_GOLD_NUGGETS),
            "turns to gold", "midas touch", "golden fingers");

    // ── lookup ────────────────────────────────────────────────────────────────

    public static List<RewriteRealityChoice> all() {
        // Returns the registry list itself, the same list that match walks, in declaration order.
        return ALL;
    }

    /**
     * Returns the first {@link RewriteRealityChoice}, in declaration order, whose keyword
     * appears in the text (case-insensitive). Returns null if nothing matched.
     */
    public static RewriteRealityChoice match(String rawText) {
        // Locale.ROOT keeps lowercasing independent of the default locale, for example under a
        // Turkish locale where "I" would not lower to "i"; keywords are compared as stored, so
        // they must already be lowercase. A null rawText throws NullPointerException here.
        String lower = rawText.toLowerCase(Locale.ROOT);
        for (RewriteRealityChoice choice : ALL) {
            for (String keyword : choice.keywords) {
                // Plain substring search with no word boundaries, so "deathless" matches "death";
                // empty text matches nothing, because every keyword is non-empty.
                if (lower.contains(keyword)) return choice;
            }
        }
        // Callers get null, not a default choice, when no keyword occurs anywhere in the text.
        return null;
    }
}
