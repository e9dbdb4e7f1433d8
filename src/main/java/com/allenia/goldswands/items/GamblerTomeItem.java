/*
 * Stores a list of learned spell keys and a selected index in a tome's NBT, and casts the selected
 * key: the tome's own gamble spells are dispatched here, while every other key goes to
 * ForeignSpellRegistry. tryCast wraps each cast in a ModEffectStacking begin/end pair, and foreign
 * casts are also bracketed by SpellDamageState and GamblerTomeCastState. Magician's Drug and True
 * Wild Magic record their last-cast tick in a per-stack compound keyed by spell key. Gambler's
 * Fallacy keeps its arm, counter and cooldown in GamblersFallacyState per player instead.
 * Magician's Drug keeps per-effect stack levels and expiry ticks in the player's persisted data,
 * and Shuffle the Deck swaps the equipped tome for another book dealt random compatible keys.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.SpellDamageState;
import com.allenia.goldswands.spells.TotemPopTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Tome of the Gambler — a spellbook that can learn spells from other schools/tomes and cast them, plus its own
 * native gamble spells.
 */
public class GamblerTomeItem extends Item {

    /**
     * NBT list of learned keys as string entries. shuffleBook writes the same name as a literal,
     * so a rename has to change both places.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    /**
     * Index into the learned list. A stack with no tag reads as 0. shuffleBook also writes this
     * name as a literal.
     */
    private static final String TAG_SELECTED = "SelectedSpell";

    /**
     * Only canLearnMore and the tooltip header read this cap; withSpellAdded appends without
     * checking it.
     */
    public static final int MAX_SPELLS = 15;

    /**
     * Built once in the static block below as an immutable set; its iteration order is not
     * guaranteed.
     */
    public static final Set<String> ELIGIBLE_KEYS;

    /**
     * These keys sit in the learned list beside foreign keys. isNativeKey, getManaCost,
     * getSpellCooldown and castNativeKey all compare against them by string equality.
     */
    public static final String GAMBLERS_FALLACY_KEY = "goldswands:gamblers_fallacy";
    public static final String MAGICIANS_DRUG_KEY = "goldswands:magicians_drug";
    public static final String TRUE_WILD_MAGIC_KEY = "goldswands:true_wild_magic";
    public static final String SHUFFLE_THE_DECK_KEY = "goldswands:shuffle_the_deck";

    /** The Tome of the Gambler's own spells — stored in the learned-spells list exactly like foreign keys. */
    public static final Set<String> NATIVE_KEYS = Set.of(
            GAMBLERS_FALLACY_KEY, MAGICIANS_DRUG_KEY,
            TRUE_WILD_MAGIC_KEY, SHUFFLE_THE_DECK_KEY);

    /** Mana drained from the caster on cast. */
    public static final int SHUFFLE_THE_DECK_MANA_COST = 99;

    /**
     * Decides routing in tryCastBody and getSpellCooldownRemainingTicks: a true result keeps the
     * key out of ForeignSpellRegistry.
     */
    public static boolean isNativeKey(String key) {
        return NATIVE_KEYS.contains(key);
    }
    /**
     * Charged only after every guard in tryCastTrueWildMagic has passed, so a failed roll setup
     * costs nothing.
     */
    public static final int TRUE_WILD_MAGIC_MANA_COST = 50;
    public static final int TRUE_WILD_MAGIC_COOLDOWN_TICKS = 600; // 30 seconds
    public static final int MAGICIANS_DRUG_MANA_COST = 5;
    public static final int MAGICIANS_DRUG_COOLDOWN_TICKS = 100; // 5 seconds
    /**
     * Used as the effect instance length. The expiry stored for stacking is the scaled value from
     * CursedSteelState instead.
     */
    private static final int MAGICIANS_DRUG_DURATION_TICKS = 3600; // 3 minutes
    /**
     * Cap on the persisted stack level. The granted amplifier is one lower, so it reaches at most
     * 126.
     */
    private static final int MAGICIANS_DRUG_MAX_LEVEL = 127;
    /**
     * Compound inside the tome's NBT that maps a native spell key to the game tick of its last
     * cast. Only Magician's Drug and True Wild Magic write to it.
     */
    private static final String TAG_NATIVE_COOLDOWNS = "GamblerNativeCooldowns"; // keyed by spell key
    /**
     * Both compounds live under "PlayerPersisted" in the player's persistent data and are keyed by
     * the effect's registry id string. Levels hold the current stack count, and expiry holds an
     * absolute game tick.
     */
    private static final String DRUG_LEVELS_TAG = "GoldswandsMagiciansDrugLevels";
    private static final String DRUG_EXPIRY_TAG = "GoldswandsMagiciansDrugExpiry";

    /** Gambler's Fallacy mana cost to arm, and the cooldown for both possible outcomes. */
    public static final int GAMBLERS_FALLACY_MANA_COST = 40;
    /**
     * Both outcome cooldowns are applied only through GamblersFallacyState.startCooldown at fire
     * time, never through the tome's NBT.
     */
    public static final int GAMBLERS_FALLACY_WIN_COOLDOWN_TICKS = 600;    // 30s — you hit it
    public static final int GAMBLERS_FALLACY_LOSE_COOLDOWN_TICKS = 6000;  // 5min — it kills you

    /**
     * Beam length along the look vector from eye height, in the same units as the player position.
     */
    private static final double GAMBLERS_FALLACY_RANGE = 32.0;

    /**
     * Magician's Drug roll weights across the entire mob-effect registry — vanilla and modded alike. False Realms
     * effects get a much smaller weight than every other effect.
     */
    private static final int NORMAL_ROLL_WEIGHT = 20;
    /**
     * With 100 ordinary effects and 7 False Realms effects the total is 2007, so each False Realms
     * effect lands on 1 roll in 2007 and each ordinary effect on 20 in 2007.
     */
    private static final int FALSE_REALMS_ROLL_WEIGHT = 1;

    static {
        // The linked set drops keys that appear in more than one source before the immutable copy
        // is taken.
        Set<String> keys = new LinkedHashSet<>(ForeignSpellRegistry.ALL_KEYS);
        keys.addAll(ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET);
        // Added by literal key rather than through a registry constant, so it is eligible even
        // though no set above is shown to contain it.
        keys.add("goldswands:sonic_boom");
        keys.addAll(NATIVE_KEYS);
        ELIGIBLE_KEYS = Set.copyOf(keys);
    }

    public GamblerTomeItem() {
        super(new Item.Properties().m_41487_(1));
    }

    // --- NBT helpers ---

    /** Learned spell keys ("ns:path") stored in this book's own NBT. */
    public static List<String> getLearnedSpells(ItemStack stack) {
        // Always returns a fresh list, so callers can change it without touching the stack's NBT.
        List<String> result = new ArrayList<>();
        // An untagged stack has learned nothing, which gives an empty list rather than null.
        if (!stack.m_41782_()) {
            return result;
        }
        // Reads the list as string entries, in stored order. The index of an entry is the same
        // index that TAG_SELECTED refers to.
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    /** Check whether the tome already knows a spell by its registry key. */
    public static boolean hasLearned(ItemStack stack, Item spell) {
        // Compares by the "namespace:path" string form, which is how withSpellAdded stores keys.
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(stack).contains(key);
    }

    /** Returns true if the tome is not yet full (MAX_SPELLS). */
    public static boolean canLearnMore(ItemStack stack) {
        // A tome holding 15 keys returns false, and one holding 14 returns true.
        return getLearnedSpells(stack).size() < MAX_SPELLS;
    }

    /** Returns a copy of the tome with the given spell's key appended. */
    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        // Works on a copy, so the caller's stack is left unchanged until it swaps in the result.
        // This method checks neither duplicates nor MAX_SPELLS.
        ItemStack copy = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
        list.add(StringTag.m_129297_(key));
        // Writes the list back, so a list made fresh because the tag was absent is actually stored
        // on the copy.
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    /**
     * The value is not clamped. Both cast paths range-check it against the learned list before
     * using it.
     */
    public static int getSelectedSpellIndex(ItemStack stack) {
        if (!stack.m_41782_()) {
            return 0;
        }
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    /** Zeroes every shadow cooldown stored in this tome's NBT. */
    public static void resetCooldowns(ItemStack stack) {
        // An untagged stack has no stored cooldowns, so there is nothing to reset.
        if (!stack.m_41782_()) {
            return;
        }
        ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
    }

    /**
     * Native keys have fixed costs here. Every other key, including unknown ones, gets whatever
     * ForeignSpellRegistry reports.
     */
    public static int getManaCost(String spellKey) {
        if (GAMBLERS_FALLACY_KEY.equals(spellKey)) {
            return GAMBLERS_FALLACY_MANA_COST;
        }
        if (MAGICIANS_DRUG_KEY.equals(spellKey)) {
            return MAGICIANS_DRUG_MANA_COST;
        }
        if (TRUE_WILD_MAGIC_KEY.equals(spellKey)) {
            return TRUE_WILD_MAGIC_MANA_COST;
        }
        if (SHUFFLE_THE_DECK_KEY.equals(spellKey)) {
            return SHUFFLE_THE_DECK_MANA_COST;
        }
        return ForeignSpellRegistry.getManaCost(spellKey);
    }

    /**
     * Gambler's Fallacy reports the longer of its two outcome cooldowns, because the real value
     * depends on the roll.
     */
    public static int getSpellCooldown(String spellKey) {
        if (GAMBLERS_FALLACY_KEY.equals(spellKey)) {
            return GAMBLERS_FALLACY_LOSE_COOLDOWN_TICKS; // the lose case; a win gives a shorter cooldown
        }
        if (MAGICIANS_DRUG_KEY.equals(spellKey)) {
            return MAGICIANS_DRUG_COOLDOWN_TICKS;
        }
        if (TRUE_WILD_MAGIC_KEY.equals(spellKey)) {
            return TRUE_WILD_MAGIC_COOLDOWN_TICKS;
        }
        if (SHUFFLE_THE_DECK_KEY.equals(spellKey)) {
            return 0; // mana-gated only
        }
        return ForeignSpellRegistry.getSpellCooldown(spellKey);
    }

    /**
     * Without a tag no cast was ever recorded on this stack, so nothing remains.
     */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        if (!stack.m_41782_()) {
            return 0L;
        }
        if (GAMBLERS_FALLACY_KEY.equals(spellKey)) {
            return 0L; // no per-cast cooldown here — gated by its own arm/counter state instead
        }
        if (isNativeKey(spellKey)) {
            // Native keys use the last-cast tick from this stack's own compound, and CooldownSpeed
            // turns now, that tick and the base cooldown into the ticks left.
            long lastCast = stack.m_41783_().m_128469_(TAG_NATIVE_COOLDOWNS).m_128454_(spellKey);
            return CooldownSpeed.remainingTicks(now, lastCast, getSpellCooldown(spellKey));
        }
        // Foreign keys keep their shadow cooldowns in the same tome tag and are resolved by the
        // registry.
        return ForeignSpellRegistry.getSpellCooldownRemainingTicks(stack.m_41783_(), spellKey, now);
    }

    /**
     * Using the item only returns the held stack and casts nothing; casting is entered through
     * tryCast.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /**
     * Server-side: casts the currently-selected learned spell, native or foreign.
     */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        // begin → body → end-in-finally: the cast body has several early returns, so the bracket has to
        // unwind on every exit path.
        ModEffectStacking.beginSpellCast();
        try {
            tryCastBody(level, player, stack);
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    /**
     * Empty tome or out-of-range selection silently does nothing; no mana is spent and no cooldown
     * starts.
     */
    private static void tryCastBody(Level level, Player player, ItemStack stack) {
        List<String> spells = getLearnedSpells(stack);
        if (spells.isEmpty()) {
            return;
        }
        int idx = getSelectedSpellIndex(stack);
        if (idx < 0 || idx >= spells.size()) {
            return;
        }
        String spellKey = spells.get(idx);

        // Native spells return here, so they never enter the SpellDamageState or
        // GamblerTomeCastState brackets below.
        if (isNativeKey(spellKey)) {
            castNativeKey(level, player, spellKey, stack);
            return;
        }

        // A null element means the registry does not recognise the key, such as a stale or removed
        // spell.
        if (ForeignSpellRegistry.elementOf(spellKey) == null) {
            return; // unknown key — nothing we handle
        }

        SpellDamageState.beginCast(player);
        GamblerTomeCastState.beginCast(player); // marks the foreign cast as coming from the Gambler tome
        // The foreign cast gets this tome's own NBT (created if absent), so its shadow cooldowns
        // are stored on this stack. The finally clears the Gambler marker even if the cast throws.
        try {
            ForeignSpellRegistry.tryCast(level, player, stack.m_41784_(), spellKey);
        } finally {
            GamblerTomeCastState.endCast(player);
        }
    }

    /**
     * Casts one of the tome's native spell keys, using {@code hostStack} for its cooldown bookkeeping.
     */
    public static void castNativeKey(Level level, Player player, String spellKey, ItemStack hostStack) {
        // Gambler's Fallacy keeps all of its state on the player and ignores hostStack. Keys that
        // match none of the branches are ignored.
        if (GAMBLERS_FALLACY_KEY.equals(spellKey)) {
            tryCastGamblersFallacy(level, player);
        } else if (MAGICIANS_DRUG_KEY.equals(spellKey)) {
            tryCastMagiciansDrug(level, player, hostStack);
        } else if (TRUE_WILD_MAGIC_KEY.equals(spellKey)) {
            // On the tome's own path the same stack holds the cooldown and acts as the source
            // book.
            tryCastTrueWildMagic(level, player, hostStack, hostStack);
        } else if (SHUFFLE_THE_DECK_KEY.equals(spellKey)) {
            tryCastShuffleTheDeck(level, player, hostStack);
        }
    }

    /**
     * Casts the selected native spell of a shadow tome on behalf of another book. Shuffle the Deck acts on the
     * player's equipped tome instead, and True Wild Magic uses the equipped tome as its source book.
     */
    public static void castAsForeignDelegate(Level level, Player player, ItemStack shadowStack) {
        // No separate empty check is needed: with an empty list every index fails the range test
        // below.
        List<String> spells = getLearnedSpells(shadowStack);
        int idx = getSelectedSpellIndex(shadowStack);
        if (idx < 0 || idx >= spells.size()) {
            return;
        }
        String spellKey = spells.get(idx);
        // May be ItemStack.EMPTY when the spellbook slot holds no tome. Only the Shuffle branch
        // guards against that.
        ItemStack realHost = equippedTomeOf(player);
        if (SHUFFLE_THE_DECK_KEY.equals(spellKey)) {
            // Shuffle the Deck rescrambles the caster's own equipped tome, not the shadow copy.
            if (!realHost.m_41619_()) {
                tryCastShuffleTheDeck(level, player, realHost);
            }
        } else if (TRUE_WILD_MAGIC_KEY.equals(spellKey)) {
            // The cooldown is recorded on the shadow copy, while the rolled spell is cast from the
            // equipped tome, which may be empty.
            tryCastTrueWildMagic(level, player, shadowStack, realHost);
        } else {
            // Gambler's Fallacy and Magician's Drug keep their usual behaviour, with the shadow
            // copy holding Magician's Drug's cooldown.
            castNativeKey(level, player, spellKey, shadowStack);
        }
    }

    // ===== Gambler's Fallacy =====

    /**
     * One button, two phases: arm (spend mana) → fire (roll against the current counter). A winning roll
     * disarms with the short cooldown and kills the nearest target in the beam; a losing roll disarms with
     * the long cooldown and kills the caster. Firing with nothing to hit does nothing and stays armed.
     */
    private static void tryCastGamblersFallacy(Level level, Player player) {
        // Client calls return here; arming, rolling and all effects happen only on the server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        long now = level.m_46467_();
        // The cooldown check comes first, so it blocks arming and firing alike.
        if (!GamblersFallacyState.isReady(player, now)) {
            return; // still on cooldown from the last resolution
        }

        // Mana is checked and then spent before arming, so an armed state always means the cost
        // was paid. The next press goes to the fire branch.
        if (!GamblersFallacyState.isArmed(player)) {
            // --- ARM ---
            if (!ManaEvents.hasMana(player, GAMBLERS_FALLACY_MANA_COST)) {
                return;
            }
            ManaEvents.useMana(player, GAMBLERS_FALLACY_MANA_COST);
            GamblersFallacyState.arm(player);
            serverLevel.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 0.5, 0.8, 0.5, 0.6);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 0.6F);
            return;
        }

        // --- FIRE ---
        int chance = GamblersFallacyState.getCounter(player);
        // The counter is the win chance in percent. At zero or below the fallacy stays armed and
        // nothing is spent.
        if (chance <= 0) {
            return; // nothing to fire yet
        }

        Vec3 eyePos = player.m_146892_();
        Vec3 lookVec = player.m_20154_();
        // For a level look vector along +Z from eye position (0, 65, 0), the beam ends at (0, 65,
        // 32).
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(GAMBLERS_FALLACY_RANGE));

        // Returns null when nothing is on the beam, and the fallacy then stays armed with no
        // cooldown.
        LivingEntity target = nearestBeamTarget(player, serverLevel, eyePos, endPos);
        if (target == null) {
            return; // no target: stays armed, no cooldown
        }

        spawnFallacyTrail(serverLevel, eyePos, target.m_20191_().m_82399_());

        // A roll below the counter wins. With a uniform roll from 0 to 99, a counter of 30 wins 30
        // times in 100 and a counter of 100 or more always wins.
        boolean won = player.m_217043_().m_188503_(100) < chance;
        // Disarming happens before either outcome is applied, so the next press has to arm again
        // and pay mana again.
        GamblersFallacyState.disarm(player);
        // The three advancement checks use the counter as it was at fire time: 100 or more for
        // firing at full, a win below 10, and a loss above 80.
        if (chance >= 100) {
            ModAdvancements.award(player, "its_your_lucky_day", "fired_at_full");
        }
        if (won && chance < 10) {
            ModAdvancements.award(player, "suicide_mission", "won_long_shot");
        }
        if (!won && chance > 80) {
            ModAdvancements.award(player, "how_unfortunate", "lost_sure_thing");
        }
        if (won) {
            GamblersFallacyState.startCooldown(player, now, GAMBLERS_FALLACY_WIN_COOLDOWN_TICKS);
            serverLevel.m_8767_(ParticleTypes.f_123745_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 60, 0.4, 0.6, 0.4, 0.05);
            serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.5F);
            // The damage is a thousand times the larger of max health and current health: a target
            // with 20 max health and 20 health takes 20000. The boolean from TotemPopTracker
            // decides whether the outright kill below is needed.
            boolean killedOrSaved = TotemPopTracker.lethalHit(target, ModDamageSources.spellSource(serverLevel, player), Math.max(target.m_21233_(), target.m_21223_()) * 1000.0F);
            if (!killedOrSaved && target.m_6084_()) { target.m_6074_(); } // the hit didn't finish it — kill outright
        } else {
            GamblersFallacyState.startCooldown(player, now, GAMBLERS_FALLACY_LOSE_COOLDOWN_TICKS);
            serverLevel.m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 50, 0.4, 0.8, 0.4, 0.02);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1.0F, 1.6F);
            // The caster takes Float.MAX_VALUE damage from the fallacy's own damage source.
            player.m_6469_(ModDamageSources.gamblersFallacy(serverLevel, player), Float.MAX_VALUE);
        }
    }

    /**
     * Announces a True Wild Magic roll that landed on True Wild Magic itself and grants its advancement.
     */
    private static void awardWhatAreTheOdds(ServerLevel serverLevel, Player player) {
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.6F);
        serverLevel.m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 120, 0.6, 1.0, 0.6, 0.4);
        MinecraftServer server = serverLevel.m_7654_();
        // Goes through the server's player list, so every player sees the message, not just the
        // caster.
        server.m_6846_().m_240416_(
                Component.m_237115_("chat.goldswands.what_are_the_odds").m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC),
                false);
        if (player instanceof ServerPlayer serverPlayer) {
            Advancement advancement = server.m_129889_().m_136041_(new ResourceLocation("goldswands", "what_are_the_odds"));
            // A null result means the advancement is not loaded, and then the criterion is simply
            // not granted.
            if (advancement != null) {
                serverPlayer.m_8960_().m_135988_(advancement, "rolled_true_wild_magic_from_itself");
            }
        }
    }

    private static void spawnFallacyTrail(ServerLevel level, Vec3 start, Vec3 end) {
        // Four steps per unit of distance, with at least 8: a 10-block beam gives 40 steps and 41
        // points, and a 1-block beam still gets 8.
        int steps = Math.max(8, (int) (start.m_82554_(end) * 4));
        // Particles are collected and sent once at the end instead of once per point.
        ParticleBatch batch = new ParticleBatch(level);
        for (int i = 0; i <= steps; i++) {
            // The fraction runs from 0 to 1 inclusive, so both the eye and the target centre get
            // particles.
            Vec3 p = start.m_165921_(end, i / (double) steps);
            batch.add(ParticleTypes.f_123808_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            batch.add(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02, 0.02, 0.02, 0);
        }
        batch.send();
    }

    @Nullable
    private static LivingEntity nearestBeamTarget(Player player, ServerLevel level, Vec3 start, Vec3 end) {
        // Which entities count as being on the beam is decided by FireTomeItem.
        List<LivingEntity> targets = FireTomeItem.getBeamTargets(player, level, start, end);
        if (targets.isEmpty()) {
            return null;
        }
        LivingEntity nearest = targets.get(0);
        // Measured from the beam start. The strict comparison keeps the earlier list entry on a
        // tie.
        double nearestDist = nearest.m_20238_(start);
        for (LivingEntity e : targets) {
            double d = e.m_20238_(start);
            if (d < nearestDist) {
                nearestDist = d;
                nearest = e;
            }
        }
        return nearest;
    }

    // ===== Magician's Drug =====

    /** Whether this effect belongs to the False Realms set, which rolls with a reduced weight. */
    private static boolean isFalseRealmsEffect(MobEffect effect) {
        // Compares the effects by identity against the registered values of the False Realms
        // effects.
        return effect == ModEffects.FALSE_GOD.get()
                || effect == ModEffects.REALITY_LIMITLESS_MANA.get()
                || effect == ModEffects.REALITY_PURIFIED.get()
                || effect == ModEffects.REALITY_INVULNERABLE.get()
                || effect == ModEffects.REALITY_REFLECT.get()
                || effect == ModEffects.REALITY_IGNORE_PROJECTILES.get()
                || effect == ModEffects.REALITY_NO_COOLDOWN.get();
    }

    /** Weight of one effect in the Magician's Drug roll table — everything is equal (20) except the False Realms
     * effects, which stay rare (1). */
    private static int rollWeightOf(MobEffect effect) {
        return isFalseRealmsEffect(effect) ? FALSE_REALMS_ROLL_WEIGHT : NORMAL_ROLL_WEIGHT;
    }

    /** Rolls a random effect (weighted — see {@link #rollWeightOf}), stacking on the player's persisted level for
     * that effect while the previous roll of it hasn't expired, up to a cap of 127. Duration always resets. */
    private static void tryCastMagiciansDrug(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        long now = level.m_46467_();
        CompoundTag cdTag = stack.m_41784_().m_128469_(TAG_NATIVE_COOLDOWNS);
        // The cooldown comes from the host stack's compound, so shadow copies and the real tome
        // cool down separately.
        if (!CooldownSpeed.isReady(player, now, cdTag.m_128454_(MAGICIANS_DRUG_KEY), MAGICIANS_DRUG_COOLDOWN_TICKS)) {
            return;
        }
        if (!ManaEvents.hasMana(player, MAGICIANS_DRUG_MANA_COST)) {
            return;
        }
        // Copies the whole mob-effect registry, vanilla and modded, into a list so it can be
        // walked twice in the same order.
        List<MobEffect> pool = new ArrayList<>(ForgeRegistries.MOB_EFFECTS.getValues());
        if (pool.isEmpty()) {
            return;
        }

        // For example, 23 ordinary effects and 7 False Realms effects give 23 × 20 + 7 = 467.
        int totalWeight = 0;
        for (MobEffect effect : pool) {
            totalWeight += rollWeightOf(effect);
        }
        if (totalWeight <= 0) {
            return;
        }

        // Mana and the cooldown are committed only after every early return above has passed.
        ManaEvents.useMana(player, MAGICIANS_DRUG_MANA_COST);
        cdTag.m_128356_(MAGICIANS_DRUG_KEY, now);
        // Puts the compound back so a freshly made one is actually stored in the tome.
        stack.m_41784_().m_128365_(TAG_NATIVE_COOLDOWNS, cdTag);

        // Walks the cumulative weights. For weights 20, 1, 20 (total 41), a roll of 20 leaves 0
        // after the first, which is not below zero, then -1 after the second, so the second effect
        // is chosen.
        int roll = player.m_217043_().m_188503_(totalWeight);
        // A fallback that the walk overwrites whenever the subtracted weights add up to the total.
        MobEffect rolled = pool.get(pool.size() - 1);
        for (MobEffect effect : pool) {
            roll -= rollWeightOf(effect);
            if (roll < 0) {
                rolled = effect;
                break;
            }
        }
        ResourceLocation effectId = ForgeRegistries.MOB_EFFECTS.getKey(rolled);
        // If the id is missing the cast stops here, after mana and the cooldown were already
        // spent.
        if (effectId == null) {
            return;
        }

        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag levels = persisted.m_128469_(DRUG_LEVELS_TAG);
        CompoundTag expiry = persisted.m_128469_(DRUG_EXPIRY_TAG);
        String id = effectId.toString();

        // Stacking continues only while the last expiry is still ahead. For level 3 expiring at
        // tick 5000, a cast at 4000 gives 4 and a cast at 6000 gives 1.
        int previous = now < expiry.m_128454_(id) ? levels.m_128451_(id) : 0;
        int newLevel = Math.min(MAGICIANS_DRUG_MAX_LEVEL, previous + 1);
        levels.m_128405_(id, newLevel);
        expiry.m_128356_(id, now + CursedSteelState.scaleDuration(MAGICIANS_DRUG_DURATION_TICKS));
        persisted.m_128365_(DRUG_LEVELS_TAG, levels);
        persisted.m_128365_(DRUG_EXPIRY_TAG, expiry);
        // The nested compounds are written back at each level so that freshly made ones persist.
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);

        // Each effect id has its own grant key, and the amplifier is the level minus one, so level
        // 1 is the base effect.
        ModEffectStacking.grant(player, "magicians_drug_" + id, new MobEffectInstance(rolled, MAGICIANS_DRUG_DURATION_TICKS, newLevel - 1));
        if (newLevel >= 5) {
            ModAdvancements.award(player, "prescription_strength", "level_five");
        }
        // Any effect outside the "minecraft" namespace counts as modded for this advancement.
        if (!"minecraft".equals(effectId.m_135827_())) {
            ModAdvancements.award(player, "off_the_label", "rolled_modded");
        }
        // Each roll is reported to GamblersFallacyState with whether the effect was beneficial.
        GamblersFallacyState.reportGamble(player, rolled.m_19483_() == MobEffectCategory.BENEFICIAL);

        boolean good = rolled.m_19483_() == MobEffectCategory.BENEFICIAL;
        serverLevel.m_8767_(good ? ParticleTypes.f_123748_ : ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 0.4, 0.7, 0.4, 0.1);
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), good ? SoundEvents.f_11772_ : SoundEvents.f_12551_, SoundSource.PLAYERS, 1.0F, good ? 1.2F : 0.8F);
    }

    // ===== True Wild Magic =====

    /**
     * Spends mana, starts the cooldown on {@code stack}, rolls a random entry from the True Wild Magic pool and
     * casts it, with {@code sourceBook} as the book it is cast from.
     */
    private static void tryCastTrueWildMagic(Level level, Player player, ItemStack stack, ItemStack sourceBook) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        long now = level.m_46467_();
        CompoundTag cdTag = stack.m_41784_().m_128469_(TAG_NATIVE_COOLDOWNS);
        // As with Magician's Drug, the cooldown is read from the stack that was passed in, not
        // from sourceBook.
        if (!CooldownSpeed.isReady(player, now, cdTag.m_128454_(TRUE_WILD_MAGIC_KEY), TRUE_WILD_MAGIC_COOLDOWN_TICKS)) {
            return;
        }
        if (!ManaEvents.hasMana(player, TRUE_WILD_MAGIC_MANA_COST)) {
            return;
        }
        // The pool is built again on every cast. An empty pool returns before any cost is paid.
        List<TrueWildMagicPool.Entry> pool = TrueWildMagicPool.build();
        if (pool.isEmpty()) {
            return;
        }

        ManaEvents.useMana(player, TRUE_WILD_MAGIC_MANA_COST);
        cdTag.m_128356_(TRUE_WILD_MAGIC_KEY, now);
        stack.m_41784_().m_128365_(TAG_NATIVE_COOLDOWNS, cdTag);
        serverLevel.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 60, 0.6, 0.9, 0.6, 1.0);
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 0.7F);

        // Every pool entry is equally likely.
        TrueWildMagicPool.Entry rolled =
                pool.get(player.m_217043_().m_188503_(pool.size()));

        player.m_213846_(Component.m_237113_("True Wild Magic cast: ")
                .m_130940_(ChatFormatting.LIGHT_PURPLE)
                .m_7220_(TrueWildMagicPool.displayName(rolled).m_6881_()
                        .m_130940_(ChatFormatting.GOLD)));
        // Rolling True Wild Magic itself casts nothing further; it only earns the advancement.
        if (TRUE_WILD_MAGIC_KEY.equals(rolled.spellKey())) {
            awardWhatAreTheOdds(serverLevel, player);
            return;
        }
        if (rolled.activeItem() == ModItems.HORN_OF_SUMMONS.get()) {
            ModAdvancements.award(player, "that_was_not_the_plan", "rolled_the_horn");
        }
        // Marks the dispatch as a True Wild Magic cast while the rolled spell runs — see TrueWildMagicState.
        TrueWildMagicState.beginCast(player);
        // The finally clears the True Wild Magic marker even if the rolled spell throws.
        try {
            TrueWildMagicPool.cast(level, player, rolled, sourceBook);
        } finally {
            TrueWildMagicState.endCast(player);
        }
    }

    // ===== Shuffle the Deck =====

    /**
     * Replaces the caster's tome with a randomly-chosen spellbook holding the same number of spells, drawn at
     * random from every spell that book is compatible with. Costs mana.
     */
    private static void tryCastShuffleTheDeck(Level level, Player player, ItemStack stack) {
        // Only checks the mana here. shuffleBook spends it after its own checks pass, so a shuffle
        // that fails costs nothing.
        if (level instanceof ServerLevel serverLevel && ManaEvents.hasMana(player, SHUFFLE_THE_DECK_MANA_COST)) {
            shuffleBook(serverLevel, player, stack, true);
        }
    }

    /** Reshuffles the target's equipped tome without charging mana. Returns whether a shuffle happened. */
    public static boolean shuffleDeckFor(ServerLevel level, Player target) {
        // The free path: it returns false when there is no equipped tome or the shuffle could not
        // go ahead.
        ItemStack book = equippedTomeOf(target);
        return !book.m_41619_() && shuffleBook(level, target, book, false);
    }

    /** The tome in the player's spellbook slot, or {@code ItemStack.EMPTY} if that slot holds no tome. */
    private static ItemStack equippedTomeOf(Player player) {
        ItemStack held = SpellBookSlot.get(player);
        // Anything in the slot that TomeUtil does not treat as a tome is reported as EMPTY.
        return TomeUtil.isTome(held.m_41720_()) ? held : ItemStack.f_41583_;
    }

    /** Replaces {@code stack} with a randomly-chosen spellbook dealt the same number of spells
     * ({@code chargeMana} is false on the free path). */
    private static boolean shuffleBook(ServerLevel serverLevel, Player player, ItemStack stack, boolean chargeMana) {
        // The new hand is as large as the current learned count. An empty tome cannot be shuffled.
        int dealt = getLearnedSpells(stack).size();
        if (dealt <= 0) {
            return false;
        }
        List<Item> books = shuffleTargetBooks();
        if (books.isEmpty()) {
            return false;
        }
        // The book is chosen uniformly from the candidates, and it can be the same item the player
        // already holds.
        Item book = books.get(player.m_217043_().m_188503_(books.size()));

        // Every spell this book is compatible with.
        List<String> eligible = new ArrayList<>();
        // Only ForeignSpellRegistry.ALL_KEYS are dealt, so native keys, researcher boss keys and
        // sonic_boom never come out of a shuffle.
        for (String key : ForeignSpellRegistry.ALL_KEYS) {
            if (ForeignSpellRegistry.isKeyCompatibleWithTome(book, key)) {
                eligible.add(key);
            }
        }
        if (eligible.isEmpty()) {
            return false;
        }

        // Mana is spent only after every early return above.
        if (chargeMana) {
            ManaEvents.useMana(player, SHUFFLE_THE_DECK_MANA_COST);
        }

        // The Random is seeded from the player's random source, so the shuffle follows that
        // source.
        Collections.shuffle(eligible, new Random(player.m_217043_().m_188505_()));
        // The smallest of the old count, the eligible count and the book's capacity: dealt 12,
        // eligible 9, cap 15 gives 9.
        int handSize = Math.min(dealt, Math.min(eligible.size(), maxSpellsFor(book)));
        ListTag learned = new ListTag();
        for (int i = 0; i < handSize; i++) {
            learned.add(StringTag.m_129297_(eligible.get(i)));
        }

        ItemStack replacement = new ItemStack(book);
        // These literals must match TAG_SPELLS and TAG_SELECTED. Selection is reset to the first
        // dealt spell.
        replacement.m_41784_().m_128365_("LearnedSpells", learned);
        replacement.m_41784_().m_128405_("SelectedSpell", 0);
        // The old stack is found by identity, so the caller must pass the same instance that sits
        // in the slot or inventory.
        replaceHeldBook(player, stack, replacement);

        serverLevel.m_8767_(ParticleTypes.f_123760_, player.m_20185_(),
                player.m_20186_() + 1.0, player.m_20189_(), 80, 0.6, 1.0, 0.6, 0.6);
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.5F);
        return true;
    }

    /** Spellbooks eligible as shuffle targets: every registered item that accepts every foreign spell key,
     * excluding the elemental tomes, the Gambler tome and the Tome of False Realms. */
    private static List<Item> shuffleTargetBooks() {
        // The tome item for each element is excluded, so a shuffle never lands on an elemental
        // tome.
        Set<Item> excluded = new HashSet<>();
        for (ForeignSpellRegistry.Element element : ForeignSpellRegistry.Element.values()) {
            excluded.add(ForeignSpellRegistry.tomeItemFor(element));
        }

        List<Item> books = new ArrayList<>();
        // Scans the whole item registry on every shuffle.
        for (Item item : ForgeRegistries.ITEMS) {
            if (excluded.contains(item)) {
                continue;
            }
            if (item instanceof GamblerTomeItem || item instanceof TomeOfFalseRealmsItem) {
                continue;
            }
            // An item must accept every foreign key. If ALL_KEYS were empty, every item that is
            // not excluded would qualify.
            boolean acceptsEverything = true;
            for (String key : ForeignSpellRegistry.ALL_KEYS) {
                if (!ForeignSpellRegistry.isKeyCompatibleWithTome(item, key)) {
                    acceptsEverything = false;
                    break;
                }
            }
            if (acceptsEverything) {
                books.add(item);
            }
        }
        return books;
    }

    /**
     * Every branch gives 15, which equals MAX_SPELLS.
     */
    private static int maxSpellsFor(Item book) {
        if (book instanceof ApprenticeTomeItem) {
            return 15;
        }
        if (book instanceof PillagerTomeItem) {
            return 15;
        }
        if (book instanceof GamblerTomeItem) {
            return MAX_SPELLS;
        }
        return 15;
    }

    private static void replaceHeldBook(Player player, ItemStack original, ItemStack replacement) {
        // The spellbook slot is tried first, and it is replaced only if it still holds this exact
        // instance and the set succeeds.
        if (SpellBookSlot.get(player) == original
                && SpellBookSlot.set(player, replacement)) {
            return;
        }
        // Next the inventory is searched by identity, and the first matching slot is overwritten.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i) == original) {
                player.m_150109_().m_6836_(i, replacement);
                return;
            }
        }
        // If the original is found nowhere, the replacement is handed to the inventory and the
        // original is left alone.
        player.m_150109_().m_150079_(replacement);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.gambler_tome.description")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.goldswands.gambler_tome.gamble_bonus")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("item.goldswands.gambler_tome.gamble_spells")
                .m_130940_(ChatFormatting.DARK_GRAY));

        List<String> spells = getLearnedSpells(stack);
        if (spells.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.gambler_tome.empty")
                    .m_130940_(ChatFormatting.DARK_GREEN));
        } else {
            int selected = getSelectedSpellIndex(stack);
            // The header shows the learned count against MAX_SPELLS, for example 3 of 15.
            tooltip.add(Component.m_237110_("item.goldswands.gambler_tome.spells_header", spells.size(), MAX_SPELLS)
                    .m_130940_(ChatFormatting.DARK_GREEN));
            for (int i = 0; i < spells.size(); i++) {
                // Blank scrolls show their generated name.
                Component blank = BlankSpellUtil.resolveName(spells.get(i));
                Component name;
                if (blank != null) {
                    name = blank;
                } else {
                    // A key that does not parse, or names no registered item, falls back to its
                    // raw text.
                    ResourceLocation rl = ResourceLocation.m_135820_(spells.get(i));
                    Item spell = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                    name = spell != null ? spell.m_41466_() : Component.m_237113_(spells.get(i));
                }
                // The selected entry is yellow with a » marker, and the others are gray and
                // indented by two spaces so the names line up.
                ChatFormatting fmt = i == selected ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
                tooltip.add((i == selected ? Component.m_237113_("\u00bb ").m_7220_(name) : Component.m_237113_("  ").m_7220_(name))
                        .m_130940_(fmt));
            }
        }

    }
}
