/*
 * Holds fixed lists of spell keys a Mage may cast and maps a key to its element by a linear search
 * of those lists. The element then picks the carrier tome item, the cooldown source and the static
 * cast entry point. A caller builds a carrier stack with shadowStack from the Mage's stored
 * compound, checks isSpellReady against the current time, and then calls tryCast with that stack.
 * The stored compound is the only state carried between calls; the class has no mutable fields.
 * Every lookup repeats the same search, so adding a key to a pool changes casting, cooldown and
 * tome choice together.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.BarbarianSpells;
import com.allenia.goldswands.items.ClericSpells;
import com.allenia.goldswands.items.CooldownSpeed;
import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.LightningTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.PillagerTomeItem;
import com.allenia.goldswands.items.SculkTomeItem;
import com.allenia.goldswands.items.SoulTomeItem;
import com.allenia.goldswands.items.VoidSpells;
import com.allenia.goldswands.items.WaterTomeItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Goldswands — Mage spell pool.
 *
 * Lists the spell keys the Mage can cast, grouped by element, and routes
 * cooldown lookup, readiness checks and casting for a key to the tome
 * class of its element.
 */
public class MageSpellPool {

    // ─────────────────────────────────────────────────────────────────────────
    //  Pool definition — registry-id keys of castable Mage spells, by element.
    // ─────────────────────────────────────────────────────────────────────────

    public static final String[] EARTH_KEYS = {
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
        "goldswands:earth_shot",
    };

    /**
     * Water pool. Order inside each array only affects the order of ALL_KEYS; which element a key
     * maps to depends on the order of the arrays in elementOf.
     */
    public static final String[] WATER_KEYS = {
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
        "goldswands:summon_ice_golem",
    };

    /**
     * Lightning pool. Every key here, plus lightning_wake, resolves to the LIGHTNING element and
     * so uses LightningTomeItem for cooldown and casting.
     */
    public static final String[] LIGHTNING_KEYS = {
        "goldswands:static_shock",
        "goldswands:electric_cable",
        "goldswands:chain_lightning",
        "goldswands:electro_force",
        "goldswands:lightning_bolt",
        "goldswands:summon_wind",
        "goldswands:godspeed",
        "goldswands:soft_descent",
        "goldswands:cloud_walk",
        "goldswands:summon_air_golem",
        "goldswands:summon_electric_golem",
        "goldswands:static_springs",
    };

    /**
     * Fire pool used for element lookup. Only this array, not FIRE_WAND_KEYS, is searched by
     * elementOf, so a key found only in the wand list resolves to no element here.
     */
    public static final String[] FIRE_KEYS = {
        "goldswands:fire_bolt",
        "goldswands:flame_immunity",
        "goldswands:flamethrower",
        "goldswands:shrapnel",
        "goldswands:lava_skin",
        "goldswands:bomb",
        "goldswands:corruption",
        "goldswands:dimensional_relocation",
        "goldswands:dimensional_doorway",
        "goldswands:summon_fire_golem",
        "goldswands:self_propulsion",
        "goldswands:second_sun",
    };

    /**
     * Fire-tome spells for the wand grid. Unlike {@link #FIRE_KEYS} it holds
     * {@code goldswands:smelt_shot} and not {@code goldswands:second_sun}.
     */
    public static final String[] FIRE_WAND_KEYS = {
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
    };

    /**
     * Soul pool. These keys are routed to SoulTomeItem.tryCast and SoulTomeItem.getSpellCooldown.
     */
    public static final String[] SOUL_KEYS = {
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
        "goldswands:soul_burn",
    };

    /** Sculk Tome spells the Mage can cast. */
    private static final String[] SCULK_KEYS    = { "goldswands:sculk_shroud", "goldswands:silent_step", "goldswands:shriek", "goldswands:spread", "goldswands:life_steal", "goldswands:sculk_shot" };
    /** Pool for the Sculk Wand; adds {@code goldswands:sonic_boom} to the sculk spells. */
    public static final String[] SCULK_WAND_KEYS = { "goldswands:sonic_boom", "goldswands:sculk_shroud", "goldswands:silent_step", "goldswands:shriek", "goldswands:spread", "goldswands:life_steal", "goldswands:sculk_shot" };
    /**
     * Pillager pool. Its keys are cast through PillagerTomeItem.tryCastAsForeignDelegate rather
     * than a plain tryCast.
     */
    private static final String[] PILLAGER_KEYS = {
        "goldswands:pillage_shot",
        "goldswands:summon_axe",
        "goldswands:ravage_nature",
        "goldswands:summon_vexes",
        "goldswands:evoker_fangs",
        "goldswands:illusion",
        "goldswands:visions_of_evil",
    };

    /**
     * Acid pool, routed like the Pillager pool through a tryCastAsForeignDelegate entry point on
     * AcidTomeItem.
     */
    private static final String[] ACID_KEYS = {
        "goldswands:spitball",
        "goldswands:buckshot",
        "goldswands:regurgitate",
        "goldswands:corrode",
        "goldswands:acid_reflux",
        "goldswands:dissolve",
        "goldswands:puke",
        "goldswands:optic_blight",
        "goldswands:acid_rain",
    };

    /**
     * Mage-only spells kept outside {@link #LIGHTNING_KEYS}. They resolve to
     * the Lightning element (via {@link #elementOf}/{@link #tomeItemFor}) and
     * so use the Lightning tome item.
     */
    private static final String[] MAGE_ONLY_LIGHTNING_KEYS = {
        "goldswands:lightning_wake",
    };

    /** Gambler's Tome spells, cast via {@link GamblerTomeItem#castNativeKey}. */
    private static final String[] GAMBLER_KEYS = {
            "goldswands:magicians_drug",
            "goldswands:true_wild_magic",
            "goldswands:shuffle_the_deck",
    };

    /**
     * Barbarian spells. Used for {@link #elementOf} dispatch (cooldown / cast
     * routing); they are not part of {@link #ALL_KEYS}. Casting goes through
     * {@code BarbarianSpells.tryCast}.
     */
    private static final String[] BARBARIAN_KEYS = {
            "goldswands:concussion",
            "goldswands:blood_bath",
            "goldswands:heart_of_pride",
            "goldswands:barbarians_wrath",
            "goldswands:lust_for_blood",
            "goldswands:red_with_envy",
            "goldswands:barbarous_gluttony",
            "goldswands:vampiric_greed",
            "goldswands:barbaric_sloth",
    };

    /** Cleric spell keys, sorted. */
    private static final String[] CLERIC_KEYS = ClericSpells.KEYS.stream().sorted().toArray(String[]::new);

    /** Void Tome common pool, sorted. */
    private static final String[] VOID_KEYS = VoidSpells.COMMON_KEYS.stream()
            .sorted().toArray(String[]::new);

    /** Mage spell keys of every pool except the Barbarian one, in stable order. */
    public static final List<String> ALL_KEYS;

    static {
        // The static block runs after CLERIC_KEYS and VOID_KEYS are set, because static
        // initialisers run in source order. Moving this block above those fields would make them
        // null here and throw when the loop iterates them.
        List<String> all = new ArrayList<>();
        // The order of arrays here fixes the order of ALL_KEYS. BARBARIAN_KEYS, FIRE_WAND_KEYS and
        // SCULK_WAND_KEYS are left out. The fixed arrays give 89 keys, followed by however many
        // the Cleric and Void sets hold.
        for (String[] arr : new String[][] { EARTH_KEYS, WATER_KEYS, LIGHTNING_KEYS, MAGE_ONLY_LIGHTNING_KEYS, FIRE_KEYS, SOUL_KEYS, SCULK_KEYS,
                                             PILLAGER_KEYS, ACID_KEYS, GAMBLER_KEYS, CLERIC_KEYS, VOID_KEYS }) {
            // A key present in two arrays is added twice; nothing here removes duplicates.
            for (String k : arr) all.add(k);
        }
        // List.copyOf gives an unmodifiable list, so callers cannot change the pool at runtime,
        // and it throws if any element is null.
        ALL_KEYS = List.copyOf(all);
    }

    /** Localised spell name for a key, from the item registry; the raw key if no item matches. */
    public static Component displayNameOf(String spellId) {
        // A null parse result is treated the same as an unregistered id, so the fallback below
        // shows the raw key.
        ResourceLocation rl = ResourceLocation.m_135820_(spellId);
        Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
        // If an item is found, its own name component is returned; otherwise a literal component
        // holding the key string is built.
        return item != null ? item.m_41466_() : Component.m_237113_(spellId);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Element resolution + tome mapping
    // ─────────────────────────────────────────────────────────────────────────

    private enum Element { EARTH, WATER, LIGHTNING, FIRE, SOUL, SCULK, PILLAGER, ACID, GAMBLER, BARBARIAN, CLERIC, VOID }

    /** True if {@code spellId} is a key the Mage can cast. */
    public static boolean canCast(String spellId) {
        // Barbarian keys also return true here even though ALL_KEYS excludes them, because
        // elementOf searches BARBARIAN_KEYS too.
        return elementOf(spellId) != null;
    }

    /** The element whose pool contains {@code spellId}, or {@code null} if unknown. */
    @Nullable
    private static Element elementOf(String spellId) {
        // The first match wins. If a key appears in two pools, for example a Cleric or Void key
        // that also sits in a fixed array above, the earlier line decides its element. A null
        // spellId never matches, since equals is called on the pool key, so null returns null.
        for (String k : EARTH_KEYS)     if (k.equals(spellId)) return Element.EARTH;
        for (String k : WATER_KEYS)     if (k.equals(spellId)) return Element.WATER;
        for (String k : LIGHTNING_KEYS) if (k.equals(spellId)) return Element.LIGHTNING;
        for (String k : MAGE_ONLY_LIGHTNING_KEYS) if (k.equals(spellId)) return Element.LIGHTNING;
        for (String k : FIRE_KEYS)      if (k.equals(spellId)) return Element.FIRE;
        for (String k : SOUL_KEYS)      if (k.equals(spellId)) return Element.SOUL;
        for (String k : SCULK_KEYS)     if (k.equals(spellId)) return Element.SCULK;
        for (String k : PILLAGER_KEYS)  if (k.equals(spellId)) return Element.PILLAGER;
        for (String k : ACID_KEYS)      if (k.equals(spellId)) return Element.ACID;
        for (String k : GAMBLER_KEYS)   if (k.equals(spellId)) return Element.GAMBLER;
        for (String k : BARBARIAN_KEYS) if (k.equals(spellId)) return Element.BARBARIAN;
        for (String k : CLERIC_KEYS)    if (k.equals(spellId)) return Element.CLERIC;
        for (String k : VOID_KEYS)      if (k.equals(spellId)) return Element.VOID;
        return null;
    }

    /**
     * The {@link RegistryObject} of the tome a key lives on (the carrier
     * item used to build the shadow stack). The BARBARIAN element has no
     * tome, so it returns {@code null}, and {@link #shadowStack} substitutes
     * a vanilla carrier item.
     */
    @Nullable
    public static RegistryObject<Item> tomeItemFor(String spellId) {
        // Unknown keys stop here with null. The switch below covers every element, so it needs no
        // default branch.
        Element e = elementOf(spellId);
        if (e == null) return null;
        return switch (e) {
            case EARTH     -> ModItems.EARTH_TOME;
            case WATER     -> ModItems.WATER_TOME;
            case LIGHTNING -> ModItems.LIGHTNING_TOME;
            case FIRE      -> ModItems.FIRE_TOME;
            case SOUL      -> ModItems.SOUL_TOME;
            case SCULK     -> ModItems.SCULK_TOME;
            case PILLAGER  -> ModItems.PILLAGER_TOME;
            case ACID      -> ModItems.ACID_TOME;
            case GAMBLER   -> ModItems.GAMBLER_TOME;
            case BARBARIAN -> null;   // no Barbarian tome
            case CLERIC    -> ModItems.CLERIC_TOME;
            case VOID      -> ModItems.VOID_TOME;
        };
    }

    /**
     * Build a shadow {@link ItemStack} for the spell {@code spellId} on its
     * carrier item, using the Mage's persisted {@code shadowTag} as the stack's
     * tag (the same compound instance, so changes made by a cast stay in it).
     *
     * @param spellId    registry ID of the spell to wrap (e.g. {@code "goldswands:summon_water"})
     * @param shadowTag  persisted NBT compound for this Mage's spell state
     * @return a new stack of the carrier item
     * @throws IllegalStateException if {@code spellId} is not a Mage spell key
     */
    public static ItemStack shadowStack(String spellId, CompoundTag shadowTag) {
        // tomeReg is null both for an unknown key and for a Barbarian key, so the element is
        // checked again to tell the two cases apart.
        RegistryObject<Item> tomeReg = tomeItemFor(spellId);
        // Barbarian keys have no tome and use a vanilla item as carrier.
        Item carrier = tomeReg != null ? tomeReg.get()
                : (elementOf(spellId) == Element.BARBARIAN ? Items.f_42517_ : null);
        // carrier can be null only for an unknown key, since every other element yields either a
        // tome item or the vanilla carrier.
        if (carrier == null) {
            throw new IllegalStateException("Unknown Mage spell key: " + spellId);
        }
        // On first use, or when the list holds another key first, seed the learned-spell list
        // with this key and select it.
        if (!spellId.equals(shadowTag.m_128437_("LearnedSpells", 8).m_128778_(0))) {
            // The seeded list holds just this key at index 0, matching SelectedSpell 0. An
            // existing LearnedSpells list that starts with this key is left unchanged.
            ListTag list = new ListTag();
            list.add(StringTag.m_129297_(spellId));
            shadowTag.m_128365_("LearnedSpells", list);
            shadowTag.m_128405_("SelectedSpell", 0);
        }
        // A fresh stack is made on every call; only the compound passed in is reused between
        // calls.
        ItemStack shadow = new ItemStack(carrier);
        shadow.m_41751_(shadowTag);
        return shadow;
    }

    /**
     * Resolve {@code spellId}'s cooldown via its host tome.
     *
     * @return cooldown window in ticks, or {@code 0} for unknown keys (always ready)
     */
    public static int getSpellCooldown(String spellId) {
        // A return value of 0 here makes isSpellReady treat the key as always ready.
        Element e = elementOf(spellId);
        if (e == null) return 0;
        // Each branch passes the full key to the element's own cooldown table. The value is used
        // as a tick count, and anything 0 or below is treated as no cooldown by isSpellReady.
        return switch (e) {
            case EARTH     -> EarthTomeItem.getSpellCooldown(spellId);
            case WATER     -> WaterTomeItem.getSpellCooldown(spellId);
            case LIGHTNING -> LightningTomeItem.getSpellCooldown(spellId);
            case FIRE      -> FireTomeItem.getSpellCooldown(spellId);
            case SOUL      -> SoulTomeItem.getSpellCooldown(spellId);
            case SCULK     -> SculkTomeItem.getSpellCooldown(spellId);
            case PILLAGER  -> PillagerTomeItem.getSpellCooldown(spellId);
            case ACID      -> AcidTomeItem.getSpellCooldown(spellId);
            case GAMBLER   -> GamblerTomeItem.getSpellCooldown(spellId);
            case BARBARIAN -> BarbarianSpells.getSpellCooldown(spellId);
            case CLERIC    -> ClericSpells.getSpellCooldown(spellId);
            case VOID      -> VoidSpells.getSpellCooldown(spellId);
        };
    }

    /**
     * Dispatch a cast of {@code spellId} via the appropriate tome's static
     * cast method, passing {@code shadowStack} as the casting stack.
     *
     * <p>{@link ModEffectStacking#beginSpellCast()} is held for the duration
     * of the entire cast and released afterwards, even if the cast throws.</p>
     */
    public static void tryCast(String spellId, Level level, Player player, ItemStack shadowStack) {
        // beginSpellCast is always paired with endSpellCast by the finally block. This holds even
        // for an unknown key, where castSpell returns at once without casting.
        ModEffectStacking.beginSpellCast();
        try {
            castSpell(spellId, level, player, shadowStack);
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    /** Route {@code spellId} to its tome's static cast implementation. */
    private static void castSpell(String spellId, Level level, Player player, ItemStack shadowStack) {
        // Unknown keys return silently here, so tryCast on an unknown key has no effect between
        // the begin and end calls.
        Element e = elementOf(spellId);
        if (e == null) return;
        // Only the Gambler branch receives spellId. Every other branch gets just the level, the
        // player and the shadow stack.
        switch (e) {
            case EARTH     -> EarthTomeItem.tryCast(level, player, shadowStack);
            case WATER     -> WaterTomeItem.tryCast(level, player, shadowStack);
            case LIGHTNING -> LightningTomeItem.tryCast(level, player, shadowStack);
            case FIRE      -> FireTomeItem.tryCast(level, player, shadowStack);
            case SOUL      -> SoulTomeItem.tryCast(level, player, shadowStack);
            case SCULK     -> SculkTomeItem.tryCastAsForeignDelegate(level, player, shadowStack);
            case PILLAGER  -> PillagerTomeItem.tryCastAsForeignDelegate(level, player, shadowStack);
            case ACID      -> AcidTomeItem.tryCastAsForeignDelegate(level, player, shadowStack);
            case GAMBLER   -> GamblerTomeItem.castNativeKey(level, player, spellId, shadowStack);
            case BARBARIAN -> BarbarianSpells.tryCast(level, player, shadowStack);
            case CLERIC    -> ClericSpells.tryCast(level, player, shadowStack);
            case VOID      -> VoidSpells.tryCast(level, player, shadowStack);
        }
    }

    /**
     * Whether {@code spellId} is currently ready. A spell without a cooldown,
     * or with no recorded cast in the shadow tag's {@code SpellCooldowns}, is
     * always ready; otherwise readiness is decided by {@link CooldownSpeed}
     * from the recorded cast time.
     */
    public static boolean isSpellReady(String spellId, CompoundTag shadowTag, Player player, long now) {
        // Example: a cooldown of 0 returns true at once, before the tag is read. A positive
        // cooldown continues only if a SpellCooldowns compound exists.
        int cooldownTicks = getSpellCooldown(spellId);
        if (cooldownTicks <= 0 || !shadowTag.m_128441_("SpellCooldowns")) return true;
        CompoundTag map = shadowTag.m_128469_("SpellCooldowns");
        // The map holds one entry per key. A key with no entry has never been recorded, so it is
        // ready.
        if (!map.m_128441_(spellId)) return true;
        // The recorded value is read as a long tick time and, together with the cooldown length,
        // is handed to CooldownSpeed.isReady, which decides the result.
        long lastCast = map.m_128454_(spellId);
        return CooldownSpeed.isReady(player, now, lastCast, cooldownTicks);
    }

}
