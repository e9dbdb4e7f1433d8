/*
 * Implements a spell tome item that keeps, in each stack's tag, an ordered list of learned spell
 * keys, a selected index into that list and the last-cast game time of each native spell, and
 * casts the selected spell on the server. tryCast opens a ModEffectStacking cast window.
 * castSelected then decides whether the Acid Tome passive applies and dispatches by key either to
 * one of ten native spells or to ForeignSpellRegistry for borrowed keys. Every native spell
 * follows the same order: require a ServerLevel, check its cooldown through CooldownSpeed, check
 * and then spend mana, stamp the cast time, and only then run a cast method that plays a sound,
 * sends batched particles and grants effects through ModEffectStacking. Beam targets come from
 * FireTomeItem.getBeamTargets, and block breaking is gated by hardness, explosion resistance and
 * SpellGriefing. The tooltip lists the learned spells and marks the selected one.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.AcidTomePassiveState;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.RoyalOozeEvents;
import com.allenia.goldswands.spells.SpellDamageState;
import com.allenia.goldswands.spells.SpellGriefing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * All per-tome state lives in the ItemStack tag rather than in fields, because one item instance
 * serves every tome stack; the methods are static or take the stack explicitly, so two tomes never
 * share spells or cooldowns.
 */
public class AcidTomeItem extends Item {
    /**
     * Ordered list of spell keys stored as string tags; a key's position in this list is what
     * TAG_SELECTED points at, so inserting or removing entries shifts which spell is selected.
     */
    private static final String TAG_SPELLS   = "LearnedSpells";
    /**
     * Integer index into TAG_SPELLS; it reads as 0 when absent, and only getSelectedSpellKey
     * checks it against the list size.
     */
    private static final String TAG_SELECTED = "SelectedSpell";
    /**
     * Compound that maps each native spell key to the game time of its last cast, stored as a
     * long; a key never written reads back as 0.
     */
    private static final String TAG_COOLDOWNS = "SpellCooldowns";

    /**
     * Ceiling used by canLearnMore and shown as the denominator of the tooltip header, for example
     * 3 of 15.
     */
    public static final int MAX_SPELLS = 15;

    /**
     * Red, green and blue components in the 0 to 1 range shared by every acid dust particle here,
     * including the larger dust built inside castRoyalOoze.
     */
    private static final Vector3f ACID_GREEN = new Vector3f(0.714f, 0.851f, 0.298f);
    /**
     * Scale 1.0 dust used by the trails, the radial burst and the cone burst; Royal Ooze builds
     * its own at scale 2.0 from the same colour.
     */
    private static final DustParticleOptions ACID_GREEN_DUST = new DustParticleOptions(ACID_GREEN, 1.0f);

    // ── Spitball ───────────────────────────────────────────────────────────────
    // Long-range beam spell that hits a single target, dealing damage and
    // applying Acid Burns.
    public static final String SPITBALL_KEY = "goldswands:spitball";
    /**
     * Beam length in blocks; castSpitball uses it for both the trail and the hit search, so the
     * visible trail always covers the range in which a target can be hit.
     */
    private static final double SPITBALL_RANGE = 30.0;
    /**
     * Base amount before ModDamageSources.damageMultiplier() scales it; Royal Ooze writes the
     * literal 2.0f itself, so changing this constant leaves Royal Ooze's damage unchanged.
     */
    private static final float SPITBALL_DAMAGE = 2.0f;      // 1 heart
    private static final int SPITBALL_ACID_AMPLIFIER = 1;   // Acid Burns II.
    /**
     * Durations are seconds times 20 ticks, so this is 140 ticks; Royal Ooze reuses this value and
     * the amplifier above for its Spitball part.
     */
    private static final int SPITBALL_ACID_DURATION_TICKS = 7 * 20;
    private static final int SPITBALL_MANA_COST = 3;
    /**
     * Baseline of 200 ticks, handed to CooldownSpeed together with the stored last-cast time and
     * also returned by getSpellCooldown.
     */
    private static final int SPITBALL_COOLDOWN_TICKS = 10 * 20;

    // ── Buckshot ──────────────────────────────────────────────────────────────
    // Radial burst around the caster: Nausea, fire and the acid passive on
    // every nearby entity.
    public static final String BUCKSHOT_KEY = "goldswands:buckshot";
    /**
     * Added on every side of the caster's bounding box, so the hit area is a box, not a sphere: an
     * entity 6 blocks off on both X and Z, about 8.5 blocks away, is still hit.
     */
    private static final double BUCKSHOT_RADIUS = 6.0;
    private static final int BUCKSHOT_CONFUSION_AMPLIFIER = 1; // Nausea II.
    private static final int BUCKSHOT_CONFUSION_DURATION_TICKS = 15 * 20;
    /**
     * Counted in seconds, not ticks, because it goes straight to the fire-time setter, which takes
     * seconds; Royal Ooze reuses it.
     */
    private static final int BUCKSHOT_IGNITE_SECONDS = 15;
    private static final int BUCKSHOT_MANA_COST = 7;
    /**
     * 300 ticks; like every cooldown here it is stamped only after mana has been paid.
     */
    private static final int BUCKSHOT_COOLDOWN_TICKS = 15 * 20;

    // ── Regurgitate ───────────────────────────────────────────────────────────
    // Cone of acid in front of the caster: Weakness and Slowness on every
    // entity inside it.
    public static final String REGURGITATE_KEY = "goldswands:regurgitate";
    /**
     * Serves both as the inflation of the entity search box and as the exact distance cut-off
     * applied afterwards in castRegurgitate.
     */
    private static final double REGURGITATE_RANGE = 10.0;
    /**
     * Half of the cone's opening; castRegurgitate compares against its cosine, about 0.766, and
     * spawnConeBurst draws ray angles from 0 up to this value.
     */
    private static final double REGURGITATE_HALF_ANGLE_DEG = 40.0;
    private static final int REGURGITATE_WEAKNESS_AMPLIFIER = 3;       // Weakness IV.
    private static final int REGURGITATE_WEAKNESS_DURATION_TICKS = 5 * 20;
    private static final int REGURGITATE_SLOWNESS_AMPLIFIER = 0;       // Slowness I.
    private static final int REGURGITATE_SLOWNESS_DURATION_TICKS = 5 * 20;
    /**
     * The highest cost among the area spells; paid in full even if the cone turns out to contain
     * no entity.
     */
    private static final int REGURGITATE_MANA_COST = 15;
    private static final int REGURGITATE_COOLDOWN_TICKS = 30 * 20;

    // ── Corrode ───────────────────────────────────────────────────────────────
    // Strip a target's buffs, apply Vulnerability, and acidify.
    public static final String CORRODE_KEY = "goldswands:corrode";
    /**
     * Beam length for Corrode and also the half-width of the nearest-entity fallback box in
     * findCorrodeTarget.
     */
    private static final double CORRODE_RANGE = 30.0;
    private static final int CORRODE_VULNERABILITY_AMPLIFIER = 0;      // Vulnerability I.
    private static final int CORRODE_VULNERABILITY_DURATION_TICKS = 30 * 20;
    private static final int CORRODE_MANA_COST = 30;
    /**
     * 1200 ticks, only paid after findCorrodeTarget has found someone.
     */
    private static final int CORRODE_COOLDOWN_TICKS = 60 * 20;

    // ── Acid Reflux ───────────────────────────────────────────────────────────
    // Beam that drains a player target's food level and applies Nausea to
    // any target.
    public static final String ACID_REFLUX_KEY = "goldswands:acid_reflux";
    private static final double ACID_REFLUX_RANGE = 30.0;
    private static final int ACID_REFLUX_HUNGER_REMOVED = 8;           // Food points removed.
    /**
     * 180 ticks of Nausea at amplifier 0, granted to players and non-players alike.
     */
    private static final int ACID_REFLUX_NAUSEA_DURATION_TICKS = 9 * 20;
    private static final int ACID_REFLUX_MANA_COST = 7;
    private static final int ACID_REFLUX_COOLDOWN_TICKS = 10 * 20;

    // ── Dissolve ──────────────────────────────────────────────────────────────
    // Breaks the targeted block unless it is unbreakable or too
    // blast-resistant.
    public static final String DISSOLVE_KEY = "goldswands:dissolve";
    private static final double DISSOLVE_RANGE = 30.0;
    /**
     * Blocks whose explosion resistance is at or above this value are refused; the same test
     * guards the Cursed Steel ring and the block Royal Ooze stops at.
     */
    private static final float DISSOLVE_EXPLOSION_RESISTANCE_THRESHOLD = 1200.0f; // Obsidian cap.
    private static final int DISSOLVE_MANA_COST = 10;
    /**
     * 100 ticks, the shortest cooldown in the tome.
     */
    private static final int DISSOLVE_COOLDOWN_TICKS = 5 * 20;

    // ── Puke ──────────────────────────────────────────────────────────────────
    // Moves every non-beneficial effect from the caster onto the target,
    // routed through ModEffectStacking.
    public static final String PUKE_KEY = "goldswands:puke";
    /**
     * Used as the beam length and as the half-width of the fallback search box in
     * findGenericTarget.
     */
    private static final double PUKE_RANGE = 30.0;
    private static final int PUKE_MANA_COST = 3;
    private static final int PUKE_COOLDOWN_TICKS = 15 * 20;

    // ── Optic Blight ──────────────────────────────────────────────────────────
    // Beam that blinds the target; blinded mobs are also registered with
    // OpticBlightEvents.
    public static final String OPTIC_BLIGHT_KEY = "goldswands:optic_blight";
    private static final double OPTIC_BLIGHT_RANGE = 30.0;
    /**
     * 200 ticks of Blindness at amplifier 0, shared with Royal Ooze.
     */
    private static final int OPTIC_BLIGHT_BLINDNESS_DURATION_TICKS = 10 * 20;
    /**
     * A window of 80 ticks, four seconds, handed to OpticBlightEvents.exempt along with the
     * current game time.
     */
    private static final int OPTIC_BLIGHT_UNSEEN_DURATION_TICKS = 80;
    private static final int OPTIC_BLIGHT_MANA_COST = 19;
    private static final int OPTIC_BLIGHT_COOLDOWN_TICKS = 30 * 20;

    // ── Acid Rain ─────────────────────────────────────────────────────────────
    // Starts an acid rain on the caster through AcidRainEvents.
    public static final String ACID_RAIN_KEY = "goldswands:acid_rain";
    private static final double ACID_RAIN_RADIUS = 3.0;
    /**
     * 160 ticks, passed both to AcidRainEvents.start for the caster and to RoyalOozeEvents.rainOn
     * for each Royal Ooze target.
     */
    private static final int ACID_RAIN_DURATION_TICKS = 8 * 20;
    private static final int ACID_RAIN_MANA_COST = 32;
    private static final int ACID_RAIN_COOLDOWN_TICKS = 30 * 20;

    // ── Royal Ooze ────────────────────────────────────────────────────────────
    // A beam that applies the effects of every other acid spell to each
    // target it hits.
    public static final String ROYAL_OOZE_KEY = "goldswands:royal_ooze";
    /**
     * Length of the block clip; the beam Royal Ooze actually uses is shorter whenever a block
     * stops it first.
     */
    private static final double ROYAL_OOZE_RANGE = 30.0;
    private static final int ROYAL_OOZE_MANA_COST = 50;
    /**
     * 4800 ticks, by far the longest cooldown in the tome, paired with the highest mana cost.
     */
    private static final int ROYAL_OOZE_COOLDOWN_TICKS = 240 * 20;

    public AcidTomeItem() {
        // Limits the stack size to one, so each tome carries its own learned list, selection and
        // cooldowns in its own tag.
        super(new Item.Properties().m_41487_(1));
    }

    /**
     * Builds a new list on every call, so callers may change it freely without touching the stack;
     * the order matches the stored list.
     */
    public static List<String> getLearnedSpells(ItemStack stack) {
        List<String> result = new ArrayList<>();
        // A stack with no tag at all has learned nothing.
        if (!stack.m_41782_()) return result;
        // 8 = string tag type
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        // Asking for string elements means a list stored under this key with another element type
        // comes back empty instead of giving wrongly typed entries.
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    public static boolean hasLearned(ItemStack stack, Item spell) {
        // Turns the item into its registry name, such as goldswands:spitball, and compares that
        // text with the stored keys.
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(stack).contains(key);
    }

    public static int getSelectedSpellIndex(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        // Returns 0 both when the stack has no tag and when the tag lacks the key, so a fresh tome
        // points at its first spell; the value is not clamped here.
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        // Works on a copy and returns it, so the tome passed in is never changed; the added spell
        // only takes effect wherever the caller puts the returned stack.
        ItemStack copy = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        // Fetches the existing list, or an empty one when none is stored; the put below attaches a
        // newly created list to the tag.
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
        // Appends without condition: neither the MAX_SPELLS ceiling nor duplicate keys are checked
        // here, and canLearnMore is the separate test for the ceiling.
        list.add(StringTag.m_129297_(key));
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    public static boolean canLearnMore(ItemStack stack) {
        // True while fewer than 15 keys are stored; a tome holding exactly 15 returns false.
        return getLearnedSpells(stack).size() < MAX_SPELLS;
    }

    /** True if {@code key} is one of the Acid Tome's own natively implemented
     *  spells (vs. a borrowed ForeignSpellRegistry key). */
    public static boolean isNativeKey(String key) {
        // Decides routing elsewhere: cooldown lookups and the passive test treat every key not
        // listed here as a ForeignSpellRegistry spell.
        return SPITBALL_KEY.equals(key)
                || BUCKSHOT_KEY.equals(key)
                || REGURGITATE_KEY.equals(key)
                || CORRODE_KEY.equals(key)
                || ACID_REFLUX_KEY.equals(key)
                || DISSOLVE_KEY.equals(key)
                || PUKE_KEY.equals(key)
                || OPTIC_BLIGHT_KEY.equals(key)
                || ACID_RAIN_KEY.equals(key)
                || ROYAL_OOZE_KEY.equals(key);
    }

    /**
     * Base mana cost for casting {@code spellKey} -- native costs for the
     * Acid Tome's own spells, or ForeignSpellRegistry's value for a
     * borrowed one.
     */
    public static int getManaCost(String spellKey) {
        // Switches on the compile-time string constants above; any key not matched, including a
        // malformed one, falls through to the registry default.
        return switch (spellKey) {
            case SPITBALL_KEY -> SPITBALL_MANA_COST;
            case BUCKSHOT_KEY -> BUCKSHOT_MANA_COST;
            case REGURGITATE_KEY -> REGURGITATE_MANA_COST;
            case CORRODE_KEY -> CORRODE_MANA_COST;
            case ACID_REFLUX_KEY -> ACID_REFLUX_MANA_COST;
            case DISSOLVE_KEY -> DISSOLVE_MANA_COST;
            case PUKE_KEY -> PUKE_MANA_COST;
            case OPTIC_BLIGHT_KEY -> OPTIC_BLIGHT_MANA_COST;
            case ACID_RAIN_KEY -> ACID_RAIN_MANA_COST;
            case ROYAL_OOZE_KEY -> ROYAL_OOZE_MANA_COST;
            // Borrowed keys take their cost from ForeignSpellRegistry instead of the constants in
            // this class.
            default -> ForeignSpellRegistry.getManaCost(spellKey);
        };
    }

    public static int getSpellCooldown(String spellKey) {
        // Returns the baseline in ticks before CooldownSpeed is involved; for SPITBALL_KEY that is
        // 200.
        return switch (spellKey) {
            case SPITBALL_KEY -> SPITBALL_COOLDOWN_TICKS;
            case BUCKSHOT_KEY -> BUCKSHOT_COOLDOWN_TICKS;
            case REGURGITATE_KEY -> REGURGITATE_COOLDOWN_TICKS;
            case CORRODE_KEY -> CORRODE_COOLDOWN_TICKS;
            case ACID_REFLUX_KEY -> ACID_REFLUX_COOLDOWN_TICKS;
            case DISSOLVE_KEY -> DISSOLVE_COOLDOWN_TICKS;
            case PUKE_KEY -> PUKE_COOLDOWN_TICKS;
            case OPTIC_BLIGHT_KEY -> OPTIC_BLIGHT_COOLDOWN_TICKS;
            case ACID_RAIN_KEY -> ACID_RAIN_COOLDOWN_TICKS;
            case ROYAL_OOZE_KEY -> ROYAL_OOZE_COOLDOWN_TICKS;
            // Borrowed keys take their baseline from ForeignSpellRegistry.
            default -> ForeignSpellRegistry.getSpellCooldown(spellKey);
        };
    }

    /** Ticks remaining on {@code spellKey}'s cooldown (0 = castable now).
     *  Each spell has its own baseline (see getSpellCooldown() above).
     *  Dispatches to ForeignSpellRegistry for borrowed keys. */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        // No tag means no cast has ever been recorded, so every spell reads as ready.
        if (!stack.m_41782_()) return 0;
        if (!isNativeKey(spellKey)) {
            // Borrowed spells keep their cooldowns in ForeignSpellRegistry's own data inside the
            // same tag, so the native compound is never read for them.
            return ForeignSpellRegistry.getSpellCooldownRemainingTicks(stack.m_41783_(), spellKey, now);
        }
        int base = getSpellCooldown(spellKey);
        // A baseline of zero or less means the spell is ready at once, whatever time is stored.
        if (base <= 0) return 0;
        CompoundTag cooldowns = stack.m_41783_().m_128469_(TAG_COOLDOWNS);
        // A native spell never cast reads as 0 here, so its remaining time is measured from game
        // time 0.
        long lastCast = cooldowns.m_128454_(spellKey);
        // The stored time, the current time and the baseline go to CooldownSpeed, the same helper
        // the casts consult through isReady.
        return CooldownSpeed.remainingTicks(now, lastCast, base);
    }

    /** Resets every spell's cooldown on this tome back to "ready" -- both the
     *  native spells' last-cast game times and every borrowed spell's shadow
     *  cooldowns (ForeignSpellRegistry). Only cooldowns are wiped. */
    public static void resetCooldowns(ItemStack stack) {
        // Nothing to clear on a tome with no tag.
        if (!stack.m_41782_()) return;
        // Dropping the whole compound makes every native spell read a last-cast time of 0
        // afterwards.
        if (stack.m_41783_().m_128441_(TAG_COOLDOWNS)) stack.m_41783_().m_128473_(TAG_COOLDOWNS);
        // Borrowed spells are reset separately because their cooldowns are not kept under
        // TAG_COOLDOWNS.
        ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
    }

    // ── In-hand casting ──────────────────────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Right-click does nothing by itself; casting goes through tryCast().
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** Key of the selected learned spell, or null if the selection is out of
     *  range or nothing is learned. */
    @Nullable
    private static String getSelectedSpellKey(ItemStack stack) {
        List<String> spells = getLearnedSpells(stack);
        int sel = getSelectedSpellIndex(stack);
        // Guards both an empty list and a stale index, for example index 4 after the list shrank
        // to three entries, by returning null instead of throwing.
        return (!spells.isEmpty() && sel >= 0 && sel < spells.size()) ? spells.get(sel) : null;
    }

    /**
     * Casts the tome's selected spell.
     */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        // Opens the ModEffectStacking cast window before any spell code runs; the finally below
        // closes it even when the cast throws, so the window never stays open past this call.
        ModEffectStacking.beginSpellCast();
        try {
            tryCastInner(level, player, stack);
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    /** Body of {@link #tryCast}, bracketed by
     * ModEffectStacking.beginSpellCast()/endSpellCast(). */
    private static void tryCastInner(Level level, Player player, ItemStack stack) {
        // With no valid selection the cast ends silently, before any mana, cooldown or state
        // bracket is touched.
        String spellKey = getSelectedSpellKey(stack);
        if (spellKey == null) {
            return;
        }
        // Passing true lets native and water-element spells carry the passive.
        castSelected(level, player, stack, spellKey, true);
    }

    /** Casts the selected spell of a synthetic stack on behalf of another
     *  tome, without the Acid Tome passive. */
    public static void tryCastAsForeignDelegate(Level level, Player player, ItemStack syntheticStack) {
        // The selection is read from the synthetic stack itself, so its tag must hold TAG_SPELLS
        // and TAG_SELECTED for anything to be cast.
        String spellKey = getSelectedSpellKey(syntheticStack);
        if (spellKey == null) return;
        // Passing false turns the passive off whatever the spell's element; unlike tryCast, no
        // ModEffectStacking cast window is opened on this path.
        castSelected(level, player, syntheticStack, spellKey, false);
    }

    /** Shared cast dispatch behind both {@link #tryCastInner} and
     * {@link #tryCastAsForeignDelegate}. */
    private static void castSelected(Level level, Player player, ItemStack stack, String spellKey,
                                     boolean allowPassive) {
        boolean isNative = isNativeKey(spellKey);
        // Native and water-element borrowed spells carry the Acid Tome passive,
        // but only when allowed by the caller.
        boolean passive = allowPassive && (isNative
                || ForeignSpellRegistry.elementOf(spellKey) == ForeignSpellRegistry.Element.WATER);
        // Opened before the dispatch so every grantPassiveAcid call made during the spell sees it;
        // the finally closes it only when it was opened here.
        if (passive) AcidTomePassiveState.beginCast();
        // Runs for every spell, native or borrowed, and before the try, so it happens even when
        // the passive is off.
        SpellDamageState.beginCast(player);
        try {
        // Dispatch by key equality; the final else passes every non-native key, together with the
        // stack's tag, created if missing, to ForeignSpellRegistry.
        if (SPITBALL_KEY.equals(spellKey)) tryCastSpitball(level, player, stack);
        else if (BUCKSHOT_KEY.equals(spellKey)) tryCastBuckshot(level, player, stack);
        else if (REGURGITATE_KEY.equals(spellKey)) tryCastRegurgitate(level, player, stack);
        else if (CORRODE_KEY.equals(spellKey)) tryCastCorrode(level, player, stack);
        else if (ACID_REFLUX_KEY.equals(spellKey)) tryCastAcidReflux(level, player, stack);
        else if (DISSOLVE_KEY.equals(spellKey)) tryCastDissolve(level, player, stack);
        else if (PUKE_KEY.equals(spellKey)) tryCastPuke(level, player, stack);
        else if (OPTIC_BLIGHT_KEY.equals(spellKey)) tryCastOpticBlight(level, player, stack);
        else if (ACID_RAIN_KEY.equals(spellKey)) tryCastAcidRain(level, player, stack);
        else if (ROYAL_OOZE_KEY.equals(spellKey)) tryCastRoyalOoze(level, player, stack);
        else ForeignSpellRegistry.tryCast(level, player, stack.m_41784_(), spellKey);
        } finally {
            if (passive) AcidTomePassiveState.endCast();
        }
    }

    // ── Spitball ──────────────────────────────────────────────────────────────

    private static void tryCastSpitball(Level level, Player player, ItemStack stack) {
        // Spells act only on the server; on a client the call returns before any mana or cooldown
        // is touched.
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Game time in ticks, the clock that the stored cooldown stamps are compared with.
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        // When no cooldowns exist yet this is a fresh empty compound not attached to the tag,
        // which is why it is written back after stamping.
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        // The cooldown is checked before mana, so a spell still cooling down never costs anything.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SPITBALL_KEY), SPITBALL_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SPITBALL_MANA_COST)) return;
        // Mana is spent before the beam is traced, so a Spitball that hits nothing still costs 3
        // mana and starts its cooldown.
        ManaEvents.useMana(player, SPITBALL_MANA_COST);

        // Stamps this tick as the last cast; getSpellCooldownRemainingTicks reads the same entry.
        cooldowns.m_128356_(SPITBALL_KEY, now);
        // Reattaches the compound in case it was the detached empty one read above; without this
        // the first cast's stamp would be lost.
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);
        castSpitball(player, serverLevel);
    }

    private static void castSpitball(Player player, ServerLevel level) {
        // Eye position and unit look vector; the same pair drives both the trail and the hit test,
        // so they line up.
        Vec3 origin = player.m_146892_();
        Vec3 dir = player.m_20154_();

        // Played at the caster's feet on the caster's own sound source; the null player argument
        // means the caster hears it too.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1f, 1f);
        spawnGreenWaterTrail(level, origin, dir, SPITBALL_RANGE);

        // Only the nearest entity on the line is affected, even when several stand along it.
        LivingEntity target = getFirstBeamTarget(player, level, origin, dir, SPITBALL_RANGE);
        if (target != null) {
            // Damage is 2.0 times the shared multiplier, credited to the caster through
            // ModDamageSources.
            target.m_6469_(ModDamageSources.spellSource(level, player), SPITBALL_DAMAGE * ModDamageSources.damageMultiplier());
            // Grants Acid Burns II for 140 ticks under the source id acid_spitball; Spitball
            // itself does not call grantPassiveAcid.
            ModEffectStacking.grant(target, "acid_spitball", new MobEffectInstance(ModEffects.ACID_BURNS.get(), SPITBALL_ACID_DURATION_TICKS, SPITBALL_ACID_AMPLIFIER));
        }
    }

    // ── Buckshot ──────────────────────────────────────────────────────────────

    private static void tryCastBuckshot(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(BUCKSHOT_KEY), BUCKSHOT_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, BUCKSHOT_MANA_COST)) return;
        ManaEvents.useMana(player, BUCKSHOT_MANA_COST);

        cooldowns.m_128356_(BUCKSHOT_KEY, now);
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);
        castBuckshot(player, serverLevel);
    }

    private static void castBuckshot(Player player, ServerLevel level) {
        // Feet position; the burst is drawn one block above it.
        Vec3 center = player.m_20182_();

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1f, 1f);
        // 60 particles spread inside the same 6-block radius that decides hits.
        spawnRadialSpreadBurst(level, center.m_82520_(0, 1.0, 0), BUCKSHOT_RADIUS, 60);

        // Inflating the caster's box by 6 on every side makes the search a box; every entity in it
        // is affected, with no distance or line-of-sight check.
        AABB radiusBox = player.m_20191_().m_82400_(BUCKSHOT_RADIUS);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, radiusBox)) {
            // The caster always lies inside its own box, so it is skipped here.
            if (entity == player) continue;
            ModEffectStacking.grant(entity, "acid_buckshot_confusion", new MobEffectInstance(MobEffects.f_19604_, BUCKSHOT_CONFUSION_DURATION_TICKS, BUCKSHOT_CONFUSION_AMPLIFIER));
            // Sets the entity on fire for 15 seconds on top of the Nausea.
            entity.m_20254_(BUCKSHOT_IGNITE_SECONDS);
            // Each entity caught also gets the passive through AcidTomePassiveState.
            grantPassiveAcid(entity);
        }
    }

    /** Grants the Acid Tome's passive effect to {@code target} through
     *  AcidTomePassiveState. Called from every active spell that applies its
     *  own effect(s) directly to a target. */
    private static void grantPassiveAcid(LivingEntity target) {
        // Whether anything is applied is up to AcidTomePassiveState, whose cast window
        // castSelected opened or left closed for this cast.
        AcidTomePassiveState.grantTo(target);
    }

    // ── Regurgitate ────────────────────────────────────────────────────────────

    private static void tryCastRegurgitate(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(REGURGITATE_KEY), REGURGITATE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, REGURGITATE_MANA_COST)) return;
        ManaEvents.useMana(player, REGURGITATE_MANA_COST);

        cooldowns.m_128356_(REGURGITATE_KEY, now);
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);
        castRegurgitate(player, serverLevel);
    }

    private static void castRegurgitate(Player player, ServerLevel level) {
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1.5f, 0.8f);
        // The particles are random rays and do not decide hits; the angle test below does.
        spawnConeBurst(level, player, REGURGITATE_RANGE, REGURGITATE_HALF_ANGLE_DEG);

        Vec3 origin = player.m_146892_();
        Vec3 look = player.m_20154_();
        // cos 40 degrees is about 0.766; a target whose direction has a smaller dot product with
        // the look vector lies outside the cone.
        double cosHalfAngle = Math.cos(Math.toRadians(REGURGITATE_HALF_ANGLE_DEG));
        // Coarse box for the entity query; the exact distance check below drops the box corners
        // that lie beyond 10 blocks.
        AABB searchBox = player.m_20191_().m_82400_(REGURGITATE_RANGE);
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, searchBox)) {
            if (entity == player) continue;
            // Aims at the middle of the entity's height, so tall and short entities are measured
            // from their centre.
            Vec3 toEntity = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0).m_82546_(origin);
            double dist = toEntity.m_82553_();
            // The lower bound skips an entity whose centre sits on the caster's eye, where
            // normalising a zero vector would divide by zero.
            if (dist > REGURGITATE_RANGE || dist < 1e-4) continue;
            // Example: an entity straight ahead gives 1.0 and is hit; one 45 degrees to the side
            // gives about 0.707 and is skipped.
            if (toEntity.m_82541_().m_82526_(look) < cosHalfAngle) continue;

            ModEffectStacking.grant(entity, "acid_regurgitate_weakness", new MobEffectInstance(MobEffects.f_19613_, REGURGITATE_WEAKNESS_DURATION_TICKS, REGURGITATE_WEAKNESS_AMPLIFIER));
            ModEffectStacking.grant(entity, "acid_regurgitate_slowness", new MobEffectInstance(MobEffects.f_19597_, REGURGITATE_SLOWNESS_DURATION_TICKS, REGURGITATE_SLOWNESS_AMPLIFIER));
            grantPassiveAcid(entity);
        }
    }

    // ── Corrode ────────────────────────────────────────────────────────────────

    private static void tryCastCorrode(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // The target is found before cooldown and mana, so a cast with nothing to hit costs
        // nothing and starts no cooldown.
        LivingEntity target = findCorrodeTarget(player, serverLevel);
        if (target == null) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(CORRODE_KEY), CORRODE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, CORRODE_MANA_COST)) return;
        ManaEvents.useMana(player, CORRODE_MANA_COST);

        cooldowns.m_128356_(CORRODE_KEY, now);
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);
        castCorrode(player, serverLevel, target);
    }

    @Nullable
    private static LivingEntity findCorrodeTarget(Player player, ServerLevel level) {
        Vec3 origin = player.m_146892_();
        Vec3 dir = player.m_20154_();

        // A living entity on the look line wins; otherwise the nearest living entity in a 30-block
        // box is used, even one behind the caster.
        LivingEntity beamHit = getFirstBeamTarget(player, level, origin, dir, CORRODE_RANGE);
        if (beamHit != null) return beamHit;

        // No beam hit -- fall back to the nearest living entity within range.
        return level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(CORRODE_RANGE))
                .stream()
                .filter(e -> e != player && e.m_6084_())
                .min(Comparator.comparingDouble(e -> e.m_20280_(player)))
                .orElse(null);
    }

    private static void castCorrode(Player player, ServerLevel level, LivingEntity target) {
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1f, 0.7f);
        Vec3 origin = player.m_146892_();
        // Aims the trail at the target's mid-height, since a fallback target need not lie on the
        // look line.
        Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(origin);
        double dist = toTarget.m_82553_();
        // A zero length would make 1.0 / dist blow up, so the trail is skipped then.
        if (dist > 1e-4) {
            spawnGreenWaterTrail(level, origin, toTarget.m_82490_(1.0 / dist), dist);
        }

        // Vulnerability is granted first, and the loop below then removes only effects that count
        // as beneficial.
        ModEffectStacking.grant(target, "acid_corrode_vulnerability", new MobEffectInstance(ModEffects.VULNERABILITY.get(), CORRODE_VULNERABILITY_DURATION_TICKS, CORRODE_VULNERABILITY_AMPLIFIER));

        // Strip every beneficial effect from the target.
        for (MobEffectInstance effect : List.copyOf(target.m_21220_())) {
            // Walks a copy of the active effects because removing them changes the live collection
            // during the loop.
            MobEffect mobEffect = effect.m_19544_();
            if (mobEffect.m_19486_()) target.m_21195_(mobEffect);
        }

        // The passive is granted last, after the buffs are gone.
        grantPassiveAcid(target);
    }

    // ── Acid Reflux ───────────────────────────────────────────────────────────

    private static void tryCastAcidReflux(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(ACID_REFLUX_KEY), ACID_REFLUX_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, ACID_REFLUX_MANA_COST)) return;
        ManaEvents.useMana(player, ACID_REFLUX_MANA_COST);

        cooldowns.m_128356_(ACID_REFLUX_KEY, now);
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);
        castAcidReflux(player, serverLevel);
    }

    private static void castAcidReflux(Player player, ServerLevel level) {
        Vec3 origin = player.m_146892_();
        Vec3 dir = player.m_20154_();

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1f, 0.6f);

        // The whole trail is batched and sent at once.
        ParticleBatch particles = new ParticleBatch(level);
        // Samples every half block: 60 points over 30 blocks, one particle each with a small
        // spread.
        for (double d = 0; d < ACID_REFLUX_RANGE; d += 0.5) {
            Vec3 pos = origin.m_82549_(dir.m_82490_(d));
            particles.add(ParticleTypes.f_123783_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
        }
        particles.send();

        // The target is picked after the particles, so the trail always runs the full 30 blocks
        // even when the hit is closer.
        LivingEntity target = getFirstBeamTarget(player, level, origin, dir, ACID_REFLUX_RANGE);
        if (target == null) return;

        // Only players have a food level; other targets still get the Nausea below.
        if (target instanceof Player targetPlayer) {
            FoodData foodData = targetPlayer.m_36324_();
            // Clamped at 0: a food level of 5 drops to 0, and 20 drops to 12. Saturation is left
            // unchanged.
            foodData.m_38705_(Math.max(0, foodData.m_38702_() - ACID_REFLUX_HUNGER_REMOVED));
        }
        // Acid Reflux grants no passive.
        ModEffectStacking.grant(target, "acid_reflux_nausea", new MobEffectInstance(MobEffects.f_19604_, ACID_REFLUX_NAUSEA_DURATION_TICKS, 0));
    }

    // ── Dissolve ──────────────────────────────────────────────────────────────

    private static void tryCastDissolve(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // The block is picked first, so looking at air or at a block that cannot be dissolved
        // costs no mana and starts no cooldown.
        BlockPos target = findDissolveTarget(player, serverLevel);
        if (target == null) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(DISSOLVE_KEY), DISSOLVE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, DISSOLVE_MANA_COST)) return;
        ManaEvents.useMana(player, DISSOLVE_MANA_COST);

        cooldowns.m_128356_(DISSOLVE_KEY, now);
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);
        castDissolve(player, serverLevel, target);
    }

    @Nullable
    private static BlockPos findDissolveTarget(Player player, ServerLevel level) {
        Vec3 origin = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = origin.m_82549_(look.m_82490_(DISSOLVE_RANGE));
        // Clips against block collision shapes and ignores fluids, so the ray goes through water
        // to the block behind it.
        BlockHitResult hit = level.m_45547_(new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Anything but a block hit, such as a miss within 30 blocks, means no target.
        if (hit.m_6662_() != HitResult.Type.BLOCK) return null;

        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        // Air is never a target.
        if (state.m_60795_()) return null;
        if (state.m_60800_(level, pos) < 0) return null; // unbreakable bedrock-likes
        if (state.m_60734_().m_7325_() >= DISSOLVE_EXPLOSION_RESISTANCE_THRESHOLD) return null; // too blast-resistant
        return pos;
    }

    private static void castDissolve(Player player, ServerLevel level, BlockPos pos) {
        Vec3 origin = player.m_146892_();
        // Centre of the block, used only to aim the trail.
        Vec3 target = Vec3.m_82512_(pos);
        Vec3 toTarget = target.m_82546_(origin);
        double dist = toTarget.m_82553_();
        if (dist > 1e-4) {
            spawnGreenWaterTrail(level, origin, toTarget.m_82490_(1.0 / dist), dist);
        }

        // The sound plays even if SpellGriefing then refuses the break.
        level.m_5594_(null, pos, SoundEvents.f_11917_, SoundSource.PLAYERS, 1f, 0.8f);
        // The false argument removes the block without dropping it as an item.
        if (SpellGriefing.mayAlter(level, player, pos)) level.m_46961_(pos, false);

        // The ring is only added while CursedSteelState reports the caster active, and each ring
        // block goes through the same air, hardness and resistance tests as the centre.
        if (CursedSteelState.isActiveFor(player)) {
            // Also dissolve the 3x3 ring around the block, perpendicular to the beam.
            Direction facing = Direction.m_122366_(toTarget.f_82479_, toTarget.f_82480_, toTarget.f_82481_);
            Direction.Axis axis = facing.m_122434_();
            for (int dA = -1; dA <= 1; dA++) {
                for (int dB = -1; dB <= 1; dB++) {
                    if (dA == 0 && dB == 0) continue; // center already handled above
                    // Each case varies the two coordinates other than the axis, giving the eight
                    // blocks around the centre in the plane facing the caster.
                    BlockPos neighbor = switch (axis) {
                        case X -> pos.m_7918_(0, dA, dB);
                        case Y -> pos.m_7918_(dA, 0, dB);
                        case Z -> pos.m_7918_(dA, dB, 0);
                    };
                    BlockState neighborState = level.m_8055_(neighbor);
                    if (neighborState.m_60795_()) continue;
                    if (neighborState.m_60800_(level, neighbor) < 0) continue;
                    if (neighborState.m_60734_().m_7325_() >= DISSOLVE_EXPLOSION_RESISTANCE_THRESHOLD) continue;
                    // Every ring block gets its own SpellGriefing check, so some may break while
                    // others stay.
                    if (SpellGriefing.mayAlter(level, player, neighbor)) level.m_46961_(neighbor, false);
                }
            }
        }
    }

    // ── Puke ──────────────────────────────────────────────────────────────────

    private static void tryCastPuke(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Puke needs a target before anything is paid.
        LivingEntity target = findGenericTarget(player, serverLevel, PUKE_RANGE);
        if (target == null) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(PUKE_KEY), PUKE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, PUKE_MANA_COST)) return;
        ManaEvents.useMana(player, PUKE_MANA_COST);

        cooldowns.m_128356_(PUKE_KEY, now);
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);
        castPuke(player, serverLevel, target);
    }

    private static void castPuke(Player player, ServerLevel level, LivingEntity target) {
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1f, 0.6f);

        Vec3 origin = player.m_146892_();
        Vec3 toTarget = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(origin);
        double dist = toTarget.m_82553_();
        if (dist > 1e-4) {
            spawnGreenWaterTrail(level, origin, toTarget.m_82490_(1.0 / dist), dist);
        }

        // Move every non-beneficial effect from the caster onto the target with
        // its remaining duration and amplifier, piped through ModEffectStacking.
        for (MobEffectInstance effect : List.copyOf(player.m_21220_())) {
            // Walks a copy because the caster's effects are removed inside the loop.
            MobEffect mobEffect = effect.m_19544_();
            // Beneficial effects stay with the caster.
            if (mobEffect.m_19486_()) continue;
            // The source id is acid_puke_ followed by the effect's registry key, so each moved
            // effect stacks under its own id, with its remaining duration and amplifier.
            ModEffectStacking.grant(target, "acid_puke_" + ForgeRegistries.MOB_EFFECTS.getKey(mobEffect),
                    new MobEffectInstance(mobEffect, effect.m_19557_(), effect.m_19564_()));
            // Removed only after the grant, so nothing the caster loses is skipped on the target.
            player.m_21195_(mobEffect);
        }

        // The passive comes after the transferred effects.
        grantPassiveAcid(target);
    }

    // ── Optic Blight ──────────────────────────────────────────────────────────

    private static void tryCastOpticBlight(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(OPTIC_BLIGHT_KEY), OPTIC_BLIGHT_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, OPTIC_BLIGHT_MANA_COST)) return;
        ManaEvents.useMana(player, OPTIC_BLIGHT_MANA_COST);

        cooldowns.m_128356_(OPTIC_BLIGHT_KEY, now);
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);
        castOpticBlight(player, serverLevel);
    }

    private static void castOpticBlight(Player player, ServerLevel level) {
        Vec3 origin = player.m_146892_();
        Vec3 dir = player.m_20154_();

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1f, 0.5f);

        // Same batched trail as Acid Reflux.
        ParticleBatch particles = new ParticleBatch(level);
        // 60 samples at half-block spacing over 30 blocks.
        for (double d = 0; d < OPTIC_BLIGHT_RANGE; d += 0.5) {
            Vec3 pos = origin.m_82549_(dir.m_82490_(d));
            particles.add(ParticleTypes.f_123783_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
        }
        particles.send();

        // As with Acid Reflux, the trail is drawn full length before the hit is known.
        LivingEntity target = getFirstBeamTarget(player, level, origin, dir, OPTIC_BLIGHT_RANGE);
        if (target == null) return;

        ModEffectStacking.grant(target, "acid_optic_blight_blindness", new MobEffectInstance(MobEffects.f_19610_, OPTIC_BLIGHT_BLINDNESS_DURATION_TICKS, 0));
        // Only Mob targets are registered; a blinded player gets just the effect.
        if (target instanceof Mob mobTarget) {
            // Register the blinded mob with OpticBlightEvents for a short window.
            OpticBlightEvents.exempt(mobTarget, player, level.m_46467_(), OPTIC_BLIGHT_UNSEEN_DURATION_TICKS);
        }
        // The passive is granted to every target, mob or player.
        grantPassiveAcid(target);
    }

    // ── Acid Rain ─────────────────────────────────────────────────────────────

    private static void tryCastAcidRain(Level level, Player player, ItemStack stack) {
        // Only the level type is checked; the ServerLevel itself is not needed here.
        if (!(level instanceof ServerLevel)) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(ACID_RAIN_KEY), ACID_RAIN_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, ACID_RAIN_MANA_COST)) return;
        ManaEvents.useMana(player, ACID_RAIN_MANA_COST);

        cooldowns.m_128356_(ACID_RAIN_KEY, now);
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1.5f, 0.6f);
        // Hands the caster, the start time and 160 ticks to AcidRainEvents; nothing here draws
        // particles or touches entities.
        AcidRainEvents.start(player, now, ACID_RAIN_DURATION_TICKS);
    }

    // ── Royal Ooze ────────────────────────────────────────────────────────────

    private static void tryCastRoyalOoze(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag tag = stack.m_41784_();
        CompoundTag cooldowns = tag.m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(ROYAL_OOZE_KEY), ROYAL_OOZE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, ROYAL_OOZE_MANA_COST)) return;
        ManaEvents.useMana(player, ROYAL_OOZE_MANA_COST);

        cooldowns.m_128356_(ROYAL_OOZE_KEY, now);
        tag.m_128365_(TAG_COOLDOWNS, cooldowns);
        castRoyalOoze(player, serverLevel);
    }

    /**
     * One beam, stopped at the first block, that applies the Spitball,
     * Buckshot, Regurgitate, Corrode, Acid Reflux, Puke, Optic Blight and
     * Acid Rain effects to every entity it hits, then Dissolves the block it
     * stopped at.
     */
    private static void castRoyalOoze(Player player, ServerLevel level) {
        Vec3 origin = player.m_146892_();
        Vec3 dir = player.m_20154_();

        // The beam ends at the first block in its way, or at full range.
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                origin, origin.m_82549_(dir.m_82490_(ROYAL_OOZE_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Without a block hit the path runs the full 30 blocks.
        Vec3 pathEnd = blockHit.m_6662_() == HitResult.Type.BLOCK
                ? blockHit.m_82450_() : origin.m_82549_(dir.m_82490_(ROYAL_OOZE_RANGE));
        // Drives the particle loop: a wall 12 blocks away gives about 12, which at 0.35 spacing is
        // 35 samples.
        double pathLen = pathEnd.m_82554_(origin);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12388_, player.m_5720_(), 2.0f, 0.5f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1.5f, 0.6f);

        ParticleBatch path = new ParticleBatch(level);
        // Twice the scale of ACID_GREEN_DUST in the same colour.
        DustParticleOptions bright = new DustParticleOptions(ACID_GREEN, 2.0f);
        for (double d = 0; d < pathLen; d += 0.35) {
            Vec3 pos = origin.m_82549_(dir.m_82490_(d));
            path.add(bright, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
            // (int)(d * 3) % 4 picks about every fourth sample: d = 0 gives 0 and d = 1.4 gives 4,
            // so both get the extra particle, while 0.35, 0.7 and 1.05 do not.
            if ((int) (d * 3) % 4 == 0) {
                path.add(ParticleTypes.f_123753_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.1, 0.1, 0.1, 0.02);
            }
        }
        path.send();

        // Snapshot the caster's non-beneficial effects for the Puke part.
        List<MobEffectInstance> carried = new ArrayList<>();
        // Copies each non-beneficial effect now, before any target is touched; the caster loses
        // them once, after the loop, so every target receives the same set with the durations from
        // cast time.
        for (MobEffectInstance ownEffect : player.m_21220_()) {
            if (!ownEffect.m_19544_().m_19486_()) carried.add(new MobEffectInstance(ownEffect));
        }

        // Every living entity along the clipped path is hit, not only the first, and nothing
        // beyond the stopping block is reached.
        for (LivingEntity target : FireTomeItem.getBeamTargets(player, level, origin, pathEnd)) {
            // Skips the caster by UUID.
            if (target.m_20148_().equals(player.m_20148_())) continue;

            // Spitball
            target.m_6469_(ModDamageSources.spellSource(level, player), 2.0f * ModDamageSources.damageMultiplier());
            // Same burn as Spitball under its own source id, so the two sources stack separately
            // in ModEffectStacking.
            ModEffectStacking.grant(target, "royal_ooze_spitball", new MobEffectInstance(ModEffects.ACID_BURNS.get(), SPITBALL_ACID_DURATION_TICKS, SPITBALL_ACID_AMPLIFIER));
            // Buckshot
            ModEffectStacking.grant(target, "royal_ooze_buckshot", new MobEffectInstance(MobEffects.f_19604_, BUCKSHOT_CONFUSION_DURATION_TICKS, BUCKSHOT_CONFUSION_AMPLIFIER));
            // Sets fire for 15 seconds, as Buckshot does.
            target.m_20254_(BUCKSHOT_IGNITE_SECONDS);
            // Regurgitate
            ModEffectStacking.grant(target, "royal_ooze_regurgitate_weakness", new MobEffectInstance(MobEffects.f_19613_, REGURGITATE_WEAKNESS_DURATION_TICKS, REGURGITATE_WEAKNESS_AMPLIFIER));
            ModEffectStacking.grant(target, "royal_ooze_regurgitate_slowness", new MobEffectInstance(MobEffects.f_19597_, REGURGITATE_SLOWNESS_DURATION_TICKS, REGURGITATE_SLOWNESS_AMPLIFIER));
            // Corrode -- strip beneficial effects, then apply Vulnerability.
            for (MobEffectInstance effect : List.copyOf(target.m_21220_())) {
                // Beneficial effects are stripped before Vulnerability is granted below, the
                // reverse of the order in castCorrode.
                if (effect.m_19544_().m_19486_()) target.m_21195_(effect.m_19544_());
            }
            ModEffectStacking.grant(target, "royal_ooze_corrode", new MobEffectInstance(ModEffects.VULNERABILITY.get(), CORRODE_VULNERABILITY_DURATION_TICKS, CORRODE_VULNERABILITY_AMPLIFIER));
            // Acid Reflux
            if (target instanceof Player victim) {
                FoodData foodData = victim.m_36324_();
                // Same clamp as Acid Reflux: food never drops below 0.
                foodData.m_38705_(Math.max(0, foodData.m_38702_() - ACID_REFLUX_HUNGER_REMOVED));
            }
            ModEffectStacking.grant(target, "royal_ooze_reflux", new MobEffectInstance(MobEffects.f_19604_, ACID_REFLUX_NAUSEA_DURATION_TICKS, 0));
            // Puke -- copy the caster's snapshotted non-beneficial effects onto the target.
            for (MobEffectInstance effect : carried) {
                // Each carried effect is granted under royal_ooze_puke_ followed by its registry
                // key.
                ModEffectStacking.grant(target, "royal_ooze_puke_" + ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()),
                        new MobEffectInstance(effect.m_19544_(), effect.m_19557_(), effect.m_19564_()));
            }
            // Optic Blight
            ModEffectStacking.grant(target, "royal_ooze_optic_blight", new MobEffectInstance(MobEffects.f_19610_, OPTIC_BLIGHT_BLINDNESS_DURATION_TICKS, 0));
            if (target instanceof Mob mobTarget) {
                // Uses the current game time, just as castOpticBlight does.
                OpticBlightEvents.exempt(mobTarget, player, level.m_46467_(), OPTIC_BLIGHT_UNSEEN_DURATION_TICKS);
            }
            // Acid Rain
            RoyalOozeEvents.rainOn(target, player, ACID_RAIN_DURATION_TICKS);
            // The passive comes last, after all eight spell parts.
            grantPassiveAcid(target);
        }
        // Puke -- the caster loses the effects that were passed on.
        for (MobEffectInstance effect : carried) player.m_21195_(effect.m_19544_());

        // Dissolve -- the block the beam stopped at.
        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.m_82425_();
            BlockState state = level.m_8055_(pos);
            // The same air, hardness and resistance tests as findDissolveTarget, plus
            // SpellGriefing; a block that fails any of them is left in place and the rest of the
            // cast still stands.
            if (!state.m_60795_() && !(state.m_60800_(level, pos) < 0)
                    && !(state.m_60734_().m_7325_() >= DISSOLVE_EXPLOSION_RESISTANCE_THRESHOLD)
                    && SpellGriefing.mayAlter(level, player, pos)) {
                // The block is removed without dropping an item.
                level.m_46961_(pos, false);
            }
        }
    }

    // ── Shared targeting / beam / particle helpers ────────────────────────────

    /** First beam target along the caster's look, or else the nearest living
     *  entity within {@code range}. Used by Puke. */
    @Nullable
    private static LivingEntity findGenericTarget(Player player, ServerLevel level, double range) {
        Vec3 origin = player.m_146892_();
        Vec3 dir = player.m_20154_();
        // Beam first, then the nearest living entity in a box of half-width range; the fallback
        // has no line-of-sight check, so it can pick an entity behind the caster.
        LivingEntity beamHit = getFirstBeamTarget(player, level, origin, dir, range);
        if (beamHit != null) return beamHit;
        return level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(range))
                .stream()
                .filter(e -> e != player && e.m_6084_())
                .min(Comparator.comparingDouble(e -> e.m_20280_(player)))
                .orElse(null);
    }

    /** First living target hit by a straight beam from {@code origin} along
     *  {@code dir} for up to {@code range} -- reuses FireTomeItem's beam
     *  entity collection and picks the hit closest to {@code origin}. */
    private static LivingEntity getFirstBeamTarget(Player player, ServerLevel level, Vec3 origin, Vec3 dir, double range) {
        // End point of the ray; FireTomeItem.getBeamTargets decides which entities the segment
        // touches.
        Vec3 end = origin.m_82549_(dir.m_82490_(range));
        List<LivingEntity> hit = FireTomeItem.getBeamTargets(player, level, origin, end);
        // Compares squared distances to the origin, since only the order matters; an empty list
        // gives null.
        return hit.stream().min(Comparator.comparingDouble(e -> e.m_20238_(origin))).orElse(null);
    }

    private static void spawnGreenWaterTrail(ServerLevel level, Vec3 origin, Vec3 direction, double length) {
        // The whole trail is batched and sent at once.
        ParticleBatch path = new ParticleBatch(level);
        // Two particles per half block, a dust and a splash, which makes 120 over a 30-block
        // trail.
        for (double d = 0; d < length; d += 0.5) {
            Vec3 pos = origin.m_82549_(direction.m_82490_(d));
            path.add(ACID_GREEN_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            path.add(ParticleTypes.f_123769_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        path.send();
    }

    /** Radial spread burst -- particles in every direction around
     *  {@code center}, used by Buckshot. */
    private static void spawnRadialSpreadBurst(ServerLevel level, Vec3 center, double radius, int count) {
        RandomSource random = level.m_213780_();
        ParticleBatch burst = new ParticleBatch(level);
        for (int i = 0; i < count; i++) {
            // theta turns around the vertical axis, and phi is the elevation from -90 to +90
            // degrees.
            double theta = random.m_188500_() * Math.PI * 2;
            double phi = (random.m_188500_() - 0.5) * Math.PI;
            double r = radius * Math.cbrt(random.m_188500_()); // cbrt for a uniform-in-volume distribution
            double x = center.f_82479_ + r * Math.cos(phi) * Math.cos(theta);
            double y = center.f_82480_ + r * Math.sin(phi);
            double z = center.f_82481_ + r * Math.cos(phi) * Math.sin(theta);
            burst.add(ACID_GREEN_DUST, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            // Every third index also gets a splash: 20 of Buckshot's 60 particles.
            if (i % 3 == 0) burst.add(ParticleTypes.f_123769_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
        burst.send();
    }

    /** Forward-directed cone burst -- Regurgitate's visual. */
    private static void spawnConeBurst(ServerLevel level, Player player, double range, double halfAngleDeg) {
        Vec3 origin = player.m_146892_();
        Vec3 look = player.m_20154_();
        // The cross product of look and the vertical gives a horizontal vector at right angles to
        // the look; when the caster looks straight up or down it has zero length, and (1, 0, 0) is
        // used instead.
        Vec3 up = look.m_82537_(new Vec3(0, 1, 0)).m_82556_() > 1e-6
                ? look.m_82537_(new Vec3(0, 1, 0)).m_82541_()
                : new Vec3(1, 0, 0);
        // side completes a pair of axes at right angles to look, so rot spins each ray around the
        // look direction.
        Vec3 side = look.m_82537_(up).m_82541_();
        RandomSource random = level.m_213780_();
        double maxAngleRad = Math.toRadians(halfAngleDeg);
        // 24 rays sampled at d = 0 through 9 for a 10-block range: 240 dust points plus 120
        // splashes at even d.
        int rays = 24;
        ParticleBatch burst = new ParticleBatch(level);
        for (int i = 0; i < rays; i++) {
            // Each ray's angle from the look direction is drawn evenly from 0 up to the
            // half-angle, 40 degrees for Regurgitate.
            double angle = random.m_188500_() * maxAngleRad;
            double rot = random.m_188500_() * Math.PI * 2;
            Vec3 rayDir = look.m_82490_(Math.cos(angle))
                    .m_82549_(up.m_82490_(Math.sin(angle) * Math.cos(rot)))
                    .m_82549_(side.m_82490_(Math.sin(angle) * Math.sin(rot)))
                    .m_82541_();
            for (double d = 0; d < range; d += 1.0) {
                Vec3 pos = origin.m_82549_(rayDir.m_82490_(d));
                burst.add(ACID_GREEN_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
                if ((int) d % 2 == 0) burst.add(ParticleTypes.f_123769_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }
        burst.send();
    }

    // ── Tooltip ────────────────────────────────────────────────────────────────

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The passive line is always shown first, even on an empty tome.
        tooltip.add(Component.m_237115_("item.goldswands.acid_tome.passive_bonus").m_130940_(ChatFormatting.DARK_PURPLE));
        List<String> spells = getLearnedSpells(stack);
        if (spells.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.acid_tome.empty").m_130940_(ChatFormatting.DARK_GREEN));
        } else {
            int selected = getSelectedSpellIndex(stack);
            tooltip.add(Component.m_237110_("item.goldswands.acid_tome.spells_header", spells.size(), MAX_SPELLS)
                    .m_130940_(ChatFormatting.GOLD));
            for (int i = 0; i < spells.size(); i++) {
                // BlankSpellUtil gets the first chance to name a key; only when it returns null is
                // the key looked up as an item.
                Component blank = BlankSpellUtil.resolveName(spells.get(i));
                Component name;
                if (blank != null) {
                    name = blank;
                } else {
                    // A malformed key parses to null and is shown as its raw text.
                    ResourceLocation rl = ResourceLocation.m_135820_(spells.get(i));
                    Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                    name = item != null ? item.m_41466_() : Component.m_237113_(spells.get(i));
                }
                // A stale selected index matches no row, so then no line is highlighted.
                ChatFormatting fmt = (i == selected) ? ChatFormatting.YELLOW : ChatFormatting.DARK_GREEN;
                tooltip.add((i == selected ? Component.m_237113_("» ").m_7220_(name) : Component.m_237113_("  ").m_7220_(name))
                        .m_130940_(fmt));
            }
        }
    }
}
