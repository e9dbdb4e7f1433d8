/*
 * Keeps the fixed per-element spell-key pools and the tome acceptance rules, and routes a foreign
 * spell's cost, cooldown and cast to the code of the element that owns it. Every routed call
 * starts with elementOf, which resolves a key through an ordered series of membership checks.
 * Per-element state lives in the caller's host tag under one shadow compound per element, holding
 * LearnedSpells, SelectedSpell and SpellCooldowns. shadowStack creates or refreshes that compound
 * before a cast. The cooldown snapshot, restore, remaining-time and reset methods only read or
 * replace compounds that already exist. Every cast is bracketed by the effect-stacking budget and
 * runs with the current spell key published.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.CurrentSpellKey;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Master spell registry.
 *
 * Spell keys are their ResourceLocation strings (e.g. "goldswands:fire_bolt").
 * We use strings directly here so the registry is a flat Set.
 */
public class ForeignSpellRegistry {

    // ── Element identity ──────────────────────────────────────────────────────

    public enum Element { EARTH, WATER, LIGHTNING, FIRE, SOUL, SCULK, ACID, PILLAGER, BARBARIAN, GAMBLER, CLERIC, VOID, HERMIT, DRACOSIAN }

    // ── Element pools ─────────────────────────────────────────────────────────

    private static final Set<String> EARTH_KEYS = Set.of(
            "goldswands:earth_wall",
            "goldswands:growth_surge",
            "goldswands:earth_mouth",
            "goldswands:pillar_forest",
            "goldswands:crumble",
            "goldswands:solidify",
            "goldswands:stone_skin",
            "goldswands:summon_ore",
            "goldswands:ring_of_thorns",
            "goldswands:fossilize",
            "goldswands:summon_earth_golem",
            "goldswands:root_ascension",
            "goldswands:earth_shot"
    );

    /**
     * Each pool is built with Set.of, so a string repeated inside one literal throws during class
     * initialization. A key placed in two different pools is accepted, but elementOf resolves it
     * to whichever pool it checks first.
     */
    private static final Set<String> WATER_KEYS = Set.of(
            "goldswands:icicle_shot",
            "goldswands:summon_water",
            "goldswands:frost_bite",
            "goldswands:scalding_spout",
            "goldswands:geyser",
            "goldswands:soaked_sprint",
            "goldswands:rebreathe",
            "goldswands:water_jet",
            "goldswands:weather_wizard",
            "goldswands:freeze",
            "goldswands:bubble_rise",
            "goldswands:summon_water_golem",
            "goldswands:summon_ice_golem"
    );

    /**
     * Membership here alone decides that a key's mana cost, cooldown and cast are routed to
     * LightningTomeItem.
     */
    private static final Set<String> LIGHTNING_KEYS = Set.of(
            "goldswands:static_shock",
            "goldswands:electric_cable",
            "goldswands:chain_lightning",
            "goldswands:electro_force",
            "goldswands:lightning_wake",
            "goldswands:lightning_bolt",
            "goldswands:summon_wind",
            "goldswands:godspeed",
            "goldswands:soft_descent",
            "goldswands:cloud_walk",
            "goldswands:summon_air_golem",
            "goldswands:summon_electric_golem",
            "goldswands:static_springs"
    );

    /**
     * Any key in this set is cast through FireTomeItem, whatever its name suggests, because
     * dispatch follows pool membership only.
     */
    private static final Set<String> FIRE_KEYS = Set.of(
            "goldswands:fire_bolt",
            "goldswands:flame_immunity",
            "goldswands:flamethrower",
            "goldswands:shrapnel",
            "goldswands:lava_skin",
            "goldswands:smelt_shot",
            "goldswands:bomb",
            "goldswands:corruption",
            "goldswands:dimensional_relocation",
            "goldswands:dimensional_doorway",
            "goldswands:summon_fire_golem",
            "goldswands:self_propulsion",
            "goldswands:second_sun"
    );

    /**
     * Soul keys join ALL_KEYS, so every tome that accepts the universal pool can hold them.
     */
    private static final Set<String> SOUL_KEYS = Set.of(
            "goldswands:wither_skull",
            "goldswands:soul_gardens",
            "goldswands:necrotic_golems",
            "goldswands:wither",
            "goldswands:soul_swap",
            "goldswands:demon_fists",
            "goldswands:angelic_blessing",
            "goldswands:ally_conversion",
            "goldswands:soul_totem",
            "goldswands:soul_absorption",
            "goldswands:soul_laser",
            "goldswands:soul_rupture",
            "goldswands:soul_burn"
    );

    /**
     * Holds six keys. goldswands:sonic_boom is not among them, so it stays out of ALL_KEYS, yet
     * elementOf still maps it to SCULK.
     */
    private static final Set<String> SCULK_KEYS = Set.of(
            "goldswands:sculk_shroud",
            "goldswands:silent_step",
            "goldswands:shriek",
            "goldswands:spread",
            "goldswands:life_steal",
            "goldswands:sculk_shot"
    );

    /**
     * The Acid tome does not exclude its own pool: it accepts all of ALL_KEYS, and this set is
     * part of that.
     */
    private static final Set<String> ACID_KEYS = Set.of(
            "goldswands:spitball",
            "goldswands:buckshot",
            "goldswands:regurgitate",
            "goldswands:corrode",
            "goldswands:acid_reflux",
            "goldswands:dissolve",
            "goldswands:puke",
            "goldswands:optic_blight",
            "goldswands:acid_rain"
    );

    /**
     * The Pillager tome's rule also takes the whole ALL_KEYS, and this pool is inside it.
     */
    private static final Set<String> PILLAGER_KEYS = Set.of(
            "goldswands:pillage_shot",
            "goldswands:summon_axe",
            "goldswands:ravage_nature",
            "goldswands:summon_vexes",
            "goldswands:evoker_fangs",
            "goldswands:illusion",
            "goldswands:visions_of_evil"
    );

    // Barbarian has no tome of its own and is kept out of ALL_KEYS. Mana cost /
    // cooldown lookups still flow through BarbarianSpells via elementOf().
    private static final Set<String> BARBARIAN_KEYS = Set.of(
            "goldswands:concussion",
            "goldswands:blood_bath",
            "goldswands:heart_of_pride",
            "goldswands:barbarians_wrath",
            "goldswands:lust_for_blood",
            "goldswands:red_with_envy",
            "goldswands:barbarous_gluttony",
            "goldswands:vampiric_greed",
            "goldswands:barbaric_sloth"
    );

    // ── Gambler element ──────────────────────────────────────────────────────

    private static final Set<String> GAMBLER_KEYS = Set.of(
            "goldswands:gamblers_fallacy",
            "goldswands:magicians_drug",
            "goldswands:true_wild_magic",
            "goldswands:shuffle_the_deck"
    );

    // ── Universal pool ───────────────────────────────────────────────────────

    public static final Set<String> ALL_KEYS;

    static {
        // LinkedHashSet merges keys that appear in more than one source, so a shared key is stored
        // once. BARBARIAN_KEYS and DracosianSpells.KEYS are never added.
        Set<String> all = new LinkedHashSet<>();
        all.addAll(EARTH_KEYS);
        all.addAll(WATER_KEYS);
        all.addAll(LIGHTNING_KEYS);
        all.addAll(FIRE_KEYS);
        all.addAll(SOUL_KEYS);
        all.addAll(SCULK_KEYS);
        all.addAll(ACID_KEYS);
        all.addAll(PILLAGER_KEYS);
        // These sets come from other classes, so those classes are initialized while this static
        // block runs.
        all.addAll(ClericSpells.KEYS);
        // Void contributes COMMON_KEYS here, while elementOf tests VoidSpells.KEYS.
        all.addAll(VoidSpells.COMMON_KEYS);
        all.addAll(GAMBLER_KEYS);
        all.addAll(HermitSpells.KEYS);
        // Set.copyOf yields an unmodifiable set, so callers cannot add to the universal pool. Its
        // iteration order is not guaranteed to follow the insertion order above.
        ALL_KEYS = Set.copyOf(all);
    }

    // ── Researcher Boss keys ─────────────────────────────────────────────────
    //
    // Keys outside the element pools that still need an element for mana/CD lookups.

    private static final Map<String, Element> RESEARCHER_BOSS_KEYS = Map.ofEntries(
            Map.entry("goldswands:dripstone_collapse",  Element.EARTH),
            Map.entry("goldswands:elder_protection",    Element.WATER),
            Map.entry("goldswands:triple_strike",       Element.LIGHTNING),
            Map.entry("goldswands:lava_rain",           Element.FIRE),
            Map.entry("goldswands:soul_drainage",       Element.SOUL),
            Map.entry("goldswands:death_match",          Element.BARBARIAN),
            Map.entry("goldswands:concussion",           Element.BARBARIAN),
            Map.entry("goldswands:blood_bath",           Element.BARBARIAN),
            Map.entry("goldswands:heart_of_pride",       Element.BARBARIAN),
            Map.entry("goldswands:barbarians_wrath",     Element.BARBARIAN),
            Map.entry("goldswands:lust_for_blood",       Element.BARBARIAN),
            Map.entry("goldswands:red_with_envy",        Element.BARBARIAN),
            Map.entry("goldswands:barbarous_gluttony",   Element.BARBARIAN),
            Map.entry("goldswands:vampiric_greed",       Element.BARBARIAN),
            Map.entry("goldswands:barbaric_sloth",       Element.BARBARIAN),
            Map.entry("goldswands:magma_king",          Element.FIRE),
            Map.entry("goldswands:smokescreen",         Element.FIRE),
            Map.entry("goldswands:royal_ooze",          Element.ACID),
            Map.entry("goldswands:gain_distance",       Element.EARTH),
            Map.entry("goldswands:spore_garden",        Element.EARTH),
            Map.entry("goldswands:royal_ascent",        Element.LIGHTNING),
            Map.entry("goldswands:thunderhead",         Element.LIGHTNING),
            Map.entry("goldswands:slick_stitches",      Element.WATER),
            Map.entry("goldswands:spinal_siphon",       Element.WATER),
            Map.entry("goldswands:dragon_wings",        Element.VOID),
            Map.entry("goldswands:containment_breach",  Element.VOID),
            Map.entry("goldswands:undertow",            Element.VOID),
            Map.entry("goldswands:unstable_fusion",     Element.VOID),
            Map.entry("goldswands:void_rift",           Element.VOID),
            Map.entry("goldswands:shulker_volley",      Element.VOID),
            Map.entry("goldswands:banish",              Element.VOID)
    );

    /**
     * keySet of an immutable Map, so it is unmodifiable too. It includes all the Barbarian keys,
     * which lets the Gambler, Acid, Sculk and Pillager rules accept them even though they are
     * absent from ALL_KEYS.
     */
    public static final Set<String> RESEARCHER_BOSS_KEY_SET = RESEARCHER_BOSS_KEYS.keySet();

    /**
     * Sub-key inside each shadow compound that the snapshot and restore methods read and replace.
     */
    private static final String TAG_COOLDOWNS = "SpellCooldowns";

    /**
     * Static-only holder; never instantiated.
     */
    private ForeignSpellRegistry() {}

    // ── Reverse lookup ────────────────────────────────────────────────────────

    /**
     * Returns the element this spell belongs to, or null for unregistered keys.
     *
     * Lookup order:
     *   1. The per-element pools above (plus the Cleric, Void, Hermit and Dracosian sets).
     *   2. "sonic_boom" → SCULK.
     *   3. RESEARCHER_BOSS_KEYS → their element.
     *   4. null — unregistered keys only.
     */
    @org.jetbrains.annotations.Nullable
    public static Element elementOf(String key) {
        // The first matching check wins. Example: goldswands:concussion is in both BARBARIAN_KEYS
        // and RESEARCHER_BOSS_KEYS; the pool check returns BARBARIAN before the map is reached. A
        // null key throws NullPointerException here, because Set.of sets reject null in contains.
        if (EARTH_KEYS.contains(key))    return Element.EARTH;
        if (WATER_KEYS.contains(key))    return Element.WATER;
        if (LIGHTNING_KEYS.contains(key)) return Element.LIGHTNING;
        if (FIRE_KEYS.contains(key))     return Element.FIRE;
        if (SOUL_KEYS.contains(key))     return Element.SOUL;
        if (SCULK_KEYS.contains(key))    return Element.SCULK;
        if (ACID_KEYS.contains(key))     return Element.ACID;
        if (PILLAGER_KEYS.contains(key))   return Element.PILLAGER;
        if (BARBARIAN_KEYS.contains(key))  return Element.BARBARIAN;
        if (GAMBLER_KEYS.contains(key))    return Element.GAMBLER;
        if (ClericSpells.KEYS.contains(key))    return Element.CLERIC;
        // The Void check uses VoidSpells.KEYS rather than COMMON_KEYS, so keys in KEYS but outside
        // the universal pool still resolve to VOID for cost and casting.
        if (VoidSpells.KEYS.contains(key))    return Element.VOID;
        if (HermitSpells.KEYS.contains(key)) return Element.HERMIT;
        if (DracosianSpells.KEYS.contains(key)) return Element.DRACOSIAN;
        // Runs only after every pool misses.
        if ("goldswands:sonic_boom".equals(key)) return Element.SCULK;
        // Boss-only keys get their element here. Example: goldswands:lava_rain is in no pool, so
        // this returns FIRE.
        return RESEARCHER_BOSS_KEYS.get(key); // null for unknown keys
    }

    /** Returns the element's proprietary spell set. */
    public static Set<String> keysFor(Element element) {
        // A switch expression must cover every Element, so adding an enum constant fails
        // compilation until a case is added here. A null element throws.
        return switch (element) {
            case EARTH    -> EARTH_KEYS;
            case WATER    -> WATER_KEYS;
            case LIGHTNING -> LIGHTNING_KEYS;
            case FIRE     -> FIRE_KEYS;
            case SOUL     -> SOUL_KEYS;
            case SCULK    -> SCULK_KEYS;
            case ACID     -> ACID_KEYS;
            case PILLAGER  -> PILLAGER_KEYS;
            case BARBARIAN -> BARBARIAN_KEYS;
            case GAMBLER   -> GAMBLER_KEYS;
            case CLERIC    -> ClericSpells.KEYS;
            // VOID yields COMMON_KEYS, the same set merged into ALL_KEYS, so allExcept(VOID)
            // removes exactly what Void contributed.
            case VOID      -> VoidSpells.COMMON_KEYS;
            case HERMIT    -> HermitSpells.KEYS;
            case DRACOSIAN -> DracosianSpells.KEYS;
        };
    }

    /** Returns all spell keys that are NOT proprietary to this element. */
    public static Set<String> allExcept(Element ownElement) {
        // Copies the universal pool and drops the element's own pool. Example: SCULK removes its
        // six keys. For BARBARIAN nothing is removed, since its keys were never in ALL_KEYS, so
        // the result equals ALL_KEYS.
        Set<String> result = new LinkedHashSet<>(ALL_KEYS);
        result.removeAll(keysFor(ownElement));
        // Rebuilt on every call, including each Sculk compatibility check. The returned copy is
        // unmodifiable.
        return Set.copyOf(result);
    }

    /** Maps an element to the tome item it represents. */
    public static Item tomeItemFor(Element element) {
        // Every element but BARBARIAN maps to a mod tome item. BARBARIAN maps to an entry of the
        // vanilla Items class, which keysForTomeItem skips.
        return switch (element) {
            case EARTH    -> ModItems.EARTH_TOME.get();
            case WATER    -> ModItems.WATER_TOME.get();
            case LIGHTNING -> ModItems.LIGHTNING_TOME.get();
            case FIRE     -> ModItems.FIRE_TOME.get();
            case SOUL     -> ModItems.SOUL_TOME.get();
            case SCULK    -> ModItems.SCULK_TOME.get();
            case ACID     -> ModItems.ACID_TOME.get();
            case PILLAGER  -> ModItems.PILLAGER_TOME.get();
            case BARBARIAN -> Items.f_42517_;
            case GAMBLER   -> ModItems.GAMBLER_TOME.get();
            case CLERIC    -> ModItems.CLERIC_TOME.get();
            case VOID      -> ModItems.VOID_TOME.get();
            case HERMIT    -> ModItems.HERMIT_TOME.get();
            case DRACOSIAN -> ModItems.DRACOSIAN_TOME.get();
        };
    }

    /**
     * Per-tome compatibility check for a spell key.
     *
     * Blank scroll        — always accepted.
     * Gambler's Tome      — ALL_KEYS + RESEARCHER_BOSS_KEYS + sonic_boom + its own natives.
     * Other tomes         — their own eligibility rules; anything else falls back to the
     *                       element pool of the tome item.
     */
    public static boolean isKeyCompatibleWithTome(Item tomeItem, String key) {
        // The blank key is accepted by every tome, before any tome-specific rule runs.
        if ("goldswands:blank".equals(key)) return true;

        // Tome of False Realms accepts spell page items plus its own eligible keys.
        if (tomeItem instanceof TomeOfFalseRealmsItem) {
            // Treats the key as an item id. When it names a false-realm spell page item, the tome
            // accepts it outright.
            Item resolved = ForgeRegistries.ITEMS.getValue(new ResourceLocation(key));
            if (resolved instanceof FalseRealmSpellPageItem) {
                return true;
            }
            // Otherwise the decision belongs wholly to the tome's own eligibility rule, never to
            // the pools here.
            return TomeOfFalseRealmsItem.isEligibleKey(key);
        }

        // Apprentice Tome only holds its own whitelist.
        if (tomeItem instanceof ApprenticeTomeItem) {
            // Checks run in order and the first matching tome type decides. The pool fallback at
            // the end is reached only by tomes that match none of them.
            return ApprenticeTomeItem.ELIGIBLE_KEYS.contains(key);
        }

        if (tomeItem instanceof GamblerTomeItem) {
            // Widest rule. Example: goldswands:sonic_boom is accepted although it is absent from
            // ALL_KEYS, and goldswands:concussion is accepted through the boss set.
            return ALL_KEYS.contains(key) || RESEARCHER_BOSS_KEY_SET.contains(key)
                    || "goldswands:sonic_boom".equals(key)
                    || GamblerTomeItem.isNativeKey(key);
        }

        // Same as the Gambler rule minus the tome's native keys. Acid's own pool is already inside
        // ALL_KEYS.
        if (tomeItem instanceof AcidTomeItem) {
            return ALL_KEYS.contains(key) || RESEARCHER_BOSS_KEY_SET.contains(key)
                    || "goldswands:sonic_boom".equals(key);
        }

        // Sculk: every universal key outside its own pool, its natives and the boss drops.
        if (tomeItem instanceof SculkTomeItem) {
            // Sculk's own pool is removed by allExcept, so a key such as goldswands:shriek is
            // accepted only if isNativeKey or the boss set allows it.
            return allExcept(Element.SCULK).contains(key)
                    || SculkTomeItem.isNativeKey(key)
                    || RESEARCHER_BOSS_KEY_SET.contains(key);
        }

        // Hermit, Cleric, Conqueror and Void tomes decide by their own rules alone, so universal
        // keys are not implied for them.
        if (tomeItem instanceof HermitTomeItem) {
            return HermitTomeItem.isEligibleKey(key);
        }

        if (tomeItem instanceof ClericTomeItem) return ClericTomeItem.isEligibleKey(key);
        if (tomeItem instanceof ConquerorTomeItem) return ConquerorTomeItem.isEligibleKey(key);
        if (tomeItem instanceof VoidTomeItem) return VoidTomeItem.isEligibleKey(key);

        // Unlike Sculk, Pillager keeps its own pool, since ALL_KEYS already contains it.
        if (tomeItem instanceof PillagerTomeItem) {
            // Universal pool + Sculk natives + Researcher boss drops.
            return ALL_KEYS.contains(key)
                    || SculkTomeItem.isNativeKey(key)
                    || RESEARCHER_BOSS_KEY_SET.contains(key);
        }

        // Any tome that ElementalForeignSpells recognizes is judged by its shared rule rather than
        // by a single element pool.
        if (ElementalForeignSpells.isElementalTome(tomeItem)) {
            return ElementalForeignSpells.isEligibleKey(key);
        }

        // Fallback: only the tome's own element pool. For an item tied to no element this is the
        // empty set, so the answer is false.
        return keysForTomeItem(tomeItem).contains(key);
    }

    /** Returns the element-pool for a given tome item. */
    public static Set<String> keysForTomeItem(Item tomeItem) {
        // Linear scan in enum order, comparing items by identity.
        for (Element e : Element.values()) {
            // Barbarian has no tome of its own, so its item never maps to a pool.
            if (e == Element.BARBARIAN) continue;
            // If two elements ever shared one item, the earlier enum constant would win.
            if (tomeItemFor(e) == tomeItem) return keysFor(e);
        }
        // Empty, so an unknown item accepts no keys through the fallback.
        return Set.of();
    }

    // ── Shadow stack lifecycle ────────────────────────────────────────────────

    /**
     * Tag name used to store the shadow item inside the host NBT per element.
     *
     * Each element has its OWN shadow slot so spells on distinct elements
     * coexist instead of clobbering a single shared slot.
     */
    private static String shadowTagFor(Element element) {
        // Yields names such as ShadowFire for FIRE. Renaming one would leave the state already
        // saved under the old name unread.
        return "Shadow" + switch (element) {
            case EARTH -> "Earth";
            case WATER -> "Water";
            case LIGHTNING -> "Lightning";
            case FIRE -> "Fire";
            case SOUL -> "Soul";
            case SCULK -> "Sculk";
            case ACID -> "Acid";
            case PILLAGER -> "Pillager";
            case BARBARIAN -> "Barbarian";
            case GAMBLER -> "Gambler";
            case CLERIC -> "Cleric";
            case VOID -> "Void";
            case HERMIT -> "Hermit";
            case DRACOSIAN -> "Dracosian";
        };
    }

    /**
     * Builds a synthetic ItemStack representing this foreign spell on the correct
     * tome for its element, backed by the element's shadow compound in the host tag.
     *
     * <p>Each element has its own shadow tag (see {@link #shadowTagFor(Element)}),
     * so this can be called for different elements consecutively without
     * overwriting between calls. When {@code settingSelectedKey} is non-null it
     * becomes the only learned spell and is selected; pass null to keep the
     * existing contents.
     *
     * <p>The shadow compound keeps its {@link #TAG_COOLDOWNS} sub-tag between
     * casts, so cooldowns written by the delegate tome persist in the host.
     */
    private static ItemStack shadowStack(CompoundTag hostTag, Element element, @Nullable String settingSelectedKey) {
        // Each element gets its own slot, so casts of different elements never overwrite one
        // another.
        String tagName = shadowTagFor(element);
        // An existing compound is reused so its SpellCooldowns survive between casts; a fresh one
        // is used only on first use.
        CompoundTag shadow = hostTag.m_128441_(tagName)
            ? hostTag.m_128469_(tagName)
            : new CompoundTag();
        // With a key given, LearnedSpells is replaced by a one-entry list, and SelectedSpell 0 is
        // that entry's index. Any previously learned key in this slot is dropped.
        if (settingSelectedKey != null) {
            ListTag list = new ListTag();
            list.add(StringTag.m_129297_(settingSelectedKey));
            shadow.m_128365_("LearnedSpells", list);
            shadow.m_128405_("SelectedSpell", 0);
        }
        // Write back BEFORE returning so the synthetic stack references the
        // persisted compound; tryCast's own mutations then layer on top.
        hostTag.m_128365_(tagName, shadow);
        // For BARBARIAN this is the vanilla item from tomeItemFor, not a mod tome.
        ItemStack synthetic = new ItemStack(tomeItemFor(element));
        // The delegate therefore reads the learned list, selection and cooldowns from the
        // element's shadow compound.
        synthetic.m_41751_(shadow);
        return synthetic;
    }

    /**
     * Snapshot the SpellCooldowns NBT that would be used by the foreign tome for
     * {@code spellKey}, so a caller can restore it after a cast.
     *
     * @return a deep copy of the foreign tome's SpellCooldowns container, or
     *         {@code null} when the key has no element.
     */
    @org.jetbrains.annotations.Nullable
    public static CompoundTag snapshotShadowCooldowns(CompoundTag hostTag, String spellKey) {
        // Unknown keys yield null, which restoreShadowCooldowns treats as nothing to restore.
        Element el = elementOf(spellKey);
        if (el == null) return null;
        // The snapshot covers the whole cooldown container of the key's element, not just this
        // spell. Two keys of one element share a single container.
        return hostTag.m_128469_(shadowTagFor(el)).m_128469_(TAG_COOLDOWNS).m_6426_();
    }

    /**
     * Write a snapshot taken via {@link #snapshotShadowCooldowns} back to the
     * foreign tome's SpellCooldowns container. A {@code null} snapshot or a
     * missing shadow slot leaves the host unchanged.
     */
    public static void restoreShadowCooldowns(CompoundTag hostTag, String spellKey, @org.jetbrains.annotations.Nullable CompoundTag snapshot) {
        // A null snapshot or an unknown key returns before anything is touched.
        if (snapshot == null) return;
        Element el = elementOf(spellKey);
        if (el == null) return;
        String tagName = shadowTagFor(el);
        // Never creates a slot. Restoring into a host that has none is a no-op.
        if (!hostTag.m_128441_(tagName)) return;
        // Replaces the whole container, so cooldowns that other spells of the same element set
        // after the snapshot are rolled back as well.
        hostTag.m_128469_(tagName).m_128365_(TAG_COOLDOWNS, snapshot);
    }

    // ── Foreign spell metadata ────────────────────────────────────────────────

    public static int getManaCost(String spellKey) {
        // Unknown keys cost 0. Example: goldswands:royal_ooze reaches ACID through the boss map,
        // so AcidTomeItem prices it.
        Element el = elementOf(spellKey);
        if (el == null) return 0;
        return switch (el) {
            case EARTH    -> EarthTomeItem.getManaCost(spellKey);
            case WATER    -> WaterTomeItem.getManaCost(spellKey);
            case LIGHTNING -> LightningTomeItem.getManaCost(spellKey);
            case FIRE     -> FireTomeItem.getManaCost(spellKey);
            case SOUL     -> SoulTomeItem.getManaCost(spellKey);
            case SCULK    -> SculkTomeItem.getManaCost(spellKey);
            case ACID     -> AcidTomeItem.getManaCost(spellKey);
            case PILLAGER  -> PillagerTomeItem.getManaCost(spellKey);
            case BARBARIAN -> BarbarianSpells.getManaCost(spellKey);
            case GAMBLER   -> GamblerTomeItem.getManaCost(spellKey);
            case CLERIC   -> ClericSpells.getManaCost(spellKey);
            case VOID -> VoidSpells.getManaCost(spellKey);
            case HERMIT   -> HermitSpells.getManaCost(spellKey);
            case DRACOSIAN -> DracosianSpells.getManaCost(spellKey);
        };
    }

    /**
     * Uses the same routing as getManaCost; an unknown key yields a cooldown of 0.
     */
    public static int getSpellCooldown(String spellKey) {
        Element el = elementOf(spellKey);
        if (el == null) return 0;
        return switch (el) {
            case EARTH    -> EarthTomeItem.getSpellCooldown(spellKey);
            case WATER    -> WaterTomeItem.getSpellCooldown(spellKey);
            case LIGHTNING -> LightningTomeItem.getSpellCooldown(spellKey);
            case FIRE     -> FireTomeItem.getSpellCooldown(spellKey);
            case SOUL     -> SoulTomeItem.getSpellCooldown(spellKey);
            case SCULK    -> SculkTomeItem.getSpellCooldown(spellKey);
            case ACID     -> AcidTomeItem.getSpellCooldown(spellKey);
            case PILLAGER  -> PillagerTomeItem.getSpellCooldown(spellKey);
            case BARBARIAN -> BarbarianSpells.getSpellCooldown(spellKey);
            case GAMBLER   -> GamblerTomeItem.getSpellCooldown(spellKey);
            case CLERIC   -> ClericSpells.getSpellCooldown(spellKey);
            case VOID -> VoidSpells.getSpellCooldown(spellKey);
            case HERMIT   -> HermitSpells.getSpellCooldown(spellKey);
            case DRACOSIAN -> DracosianSpells.getSpellCooldown(spellKey);
        };
    }

    // ── Cooldown display delegation ──────────────────────────────────────────

    /**
     * Remaining cooldown for a foreign spell.
     *
     * Delegates to the appropriate tome's getSpellCooldownRemainingTicks via a
     * synthetic shadow stack so it reads from the same SpellCooldowns NBT slot
     * that gets written when the spell is cast. Falls back to 0 for unknown keys
     * and elements without a shadow slot yet.
     */
    public static long getSpellCooldownRemainingTicks(CompoundTag hostTag, String spellKey, long now) {
        // Unknown keys report no remaining cooldown.
        Element el = elementOf(spellKey);
        if (el == null) return 0;
        String tagName = shadowTagFor(el);
        // An element that has never been cast has no slot, so 0 is returned and no slot is
        // created. Display reads never add state to the host.
        if (!hostTag.m_128441_(tagName)) return 0;

        // Unlike shadowStack, this leaves LearnedSpells and SelectedSpell untouched and writes
        // nothing back.
        ItemStack synthetic = new ItemStack(tomeItemFor(el));
        synthetic.m_41751_(hostTag.m_128469_(tagName));

        return switch (el) {
            case EARTH     -> EarthTomeItem.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case WATER     -> WaterTomeItem.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case LIGHTNING -> LightningTomeItem.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case FIRE      -> FireTomeItem.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case SOUL      -> SoulTomeItem.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            // Sculk is read through its foreign-delegate entry point rather than its ordinary one.
            case SCULK     -> SculkTomeItem.getSpellCooldownRemainingTicksAsForeignDelegate(synthetic, spellKey, now);
            case ACID      -> AcidTomeItem.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case PILLAGER  -> PillagerTomeItem.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case BARBARIAN -> BarbarianSpells.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case GAMBLER   -> GamblerTomeItem.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case CLERIC    -> ClericSpells.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case VOID    -> VoidSpells.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case HERMIT -> HermitSpells.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
            case DRACOSIAN -> DracosianSpells.getSpellCooldownRemainingTicks(synthetic, spellKey, now);
        };
    }

    /**
     * Resets every existing per-element shadow slot in the host tag to an empty
     * compound, which also discards its stored cooldowns.
     */
    public static void resetAllShadowCooldowns(CompoundTag hostTag) {
        // Only slots that already exist are replaced. Absent ones stay absent, so later cooldown
        // reads still return 0.
        for (Element el : Element.values()) {
            String tagName = shadowTagFor(el);
            if (hostTag.m_128441_(tagName)) {
                // Clears the learned list and selection along with the cooldowns. The next tryCast
                // rewrites both, because it always passes a non-null key.
                hostTag.m_128365_(tagName, new CompoundTag());
            }
        }
    }

    // ── Dispatch ──────────────────────────────────────────────────────────────

    /**
     * Builds a synthetic ItemStack for the correct tome, loads the spell and
     * calls the appropriate tryCast. The shadow stack lives in {@code hostTag}
     * under shadowTagFor(element), so its SpellCooldowns subtag persists there.
     */
    public static void tryCast(Level level, Player player, CompoundTag hostTag, String spellKey) {
        // Bracket the whole delegate cast with the per-cast stacking budget.
        ModEffectStacking.beginSpellCast();
        // The finally block ensures endSpellCast runs even when the key is unknown or a delegate
        // throws, so begin and end stay paired.
        try {
            // Publish the spell key for the duration of the dispatch so effect-cast
            // sites can read it without every delegate threading a key parameter.
            CurrentSpellKey.run(spellKey, () -> {
                // Resolved inside the bracket, so an unknown key still opens and closes the budget
                // without casting anything.
                Element el = elementOf(spellKey);
                if (el == null) return; // unknown key

                // Passing the key makes it the only learned and selected spell, so the delegate
                // casts exactly this spell while the slot's cooldowns are kept.
                ItemStack synthetic = shadowStack(hostTag, el, spellKey);

                // An arrow switch statement over an enum need not be exhaustive, so a new Element
                // without a case here would compile and cast nothing.
                switch (el) {
                    case EARTH    -> EarthTomeItem.tryCast(level, player, synthetic);
                    case WATER    -> WaterTomeItem.tryCast(level, player, synthetic);
                    case LIGHTNING -> LightningTomeItem.tryCast(level, player, synthetic);
                    case FIRE     -> FireTomeItem.tryCast(level, player, synthetic);
                    case SOUL     -> SoulTomeItem.tryCast(level, player, synthetic);
                    // Sculk, Acid, Pillager and Gambler are entered through dedicated
                    // foreign-delegate methods rather than their ordinary tryCast.
                    case SCULK    -> SculkTomeItem.tryCastAsForeignDelegate(level, player, synthetic);
                    case ACID     -> AcidTomeItem.tryCastAsForeignDelegate(level, player, synthetic);
                    case PILLAGER  -> PillagerTomeItem.tryCastAsForeignDelegate(level, player, synthetic);
                    case BARBARIAN -> BarbarianSpells.tryCast(level, player, synthetic);
                    case GAMBLER   -> GamblerTomeItem.castAsForeignDelegate(level, player, synthetic);
                    case CLERIC   -> ClericSpells.tryCast(level, player, synthetic);
                    case VOID     -> VoidSpells.tryCast(level, player, synthetic);
                    case HERMIT   -> HermitSpells.tryCast(level, player, synthetic);
                    case DRACOSIAN -> DracosianSpells.tryCast(level, player, synthetic);
                }
                // The shadow stack's backing CompoundTag is `shadow`
                // inside hostTag[tagName], so mutations (SpellCooldowns) are
                // already live — no extra write needed.
            });
        } finally {
            // Closes the budget opened by beginSpellCast; it must run exactly once per cast.
            ModEffectStacking.endSpellCast();
        }
    }
}
