/*
 * Casts the barbarian spell selected on a wand. tryCast reads the selected key from the wand's tag
 * and opens an effect-stacking scope. It then primes per-cast damage and elemental-mana state and
 * dispatches to one cast method per key. Every cast method runs on the server only and keeps the
 * same order: reject if the spell is already running, check the cooldown, check mana, and only
 * then spend mana, record the cooldown and start the effect. Cooldowns live in one of two places:
 * some spells store a last-cast game time in the wand's cooldown compound, others keep an end time
 * in their own event state. getManaCost, getSpellCooldown and getSpellCooldownRemainingTicks
 * expose costs and timings to other code.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.BarbariansWrathEvents;
import com.allenia.goldswands.spells.BarbaricSlothEvents;
import com.allenia.goldswands.spells.BarbarousGluttonyState;
import com.allenia.goldswands.spells.BloodBathEvents;
import com.allenia.goldswands.spells.ConcussionEvents;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.DeathMatchEvents;
import com.allenia.goldswands.spells.FrogTongueFx;
import com.allenia.goldswands.spells.HeartOfPrideEvents;
import com.allenia.goldswands.spells.LustForBloodEvents;
import com.allenia.goldswands.spells.SpellDamageState;
import com.allenia.goldswands.spells.VampiricGreedEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Holds only static methods and constants; the private constructor keeps it from being
 * instantiated.
 */
public final class BarbarianSpells {

    private BarbarianSpells() {}

    /**
     * Name of the wand's list of learned spell keys, read back as a list of strings.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    /**
     * Name of the int tag holding the index of the selected entry in the learned-spells list.
     */
    private static final String TAG_SELECTED = "SelectedSpell";
    /**
     * Name of the compound that maps a spell key to the game time it was last cast; only spells
     * whose cooldown lives on the wand write here.
     */
    private static final String TAG_COOLDOWNS = "SpellCooldowns";

    public static final String CONCUSSION_KEY = "goldswands:concussion";
    private static final int CONCUSSION_MANA_COST = 8;
    /**
     * 100 ticks is 5 seconds at the normal 20 ticks per second.
     */
    private static final int CONCUSSION_COOLDOWN_TICKS = 100;

    public static final String BLOOD_BATH_KEY = "goldswands:blood_bath";
    private static final int BLOOD_BATH_MANA_COST = 20;

    public static final String HEART_OF_PRIDE_KEY = "goldswands:heart_of_pride";
    private static final int HEART_OF_PRIDE_MANA_COST = 11;

    public static final String BARBARIANS_WRATH_KEY = "goldswands:barbarians_wrath";
    private static final int BARBARIANS_WRATH_MANA_COST = 35;

    public static final String LUST_FOR_BLOOD_KEY = "goldswands:lust_for_blood";
    private static final int LUST_FOR_BLOOD_MANA_COST = 20;

    // Red with Envy — strips beneficial effects from the looked-at entity and grants them to the caster's body.
    public static final String RED_WITH_ENVY_KEY = "goldswands:red_with_envy";
    private static final int RED_WITH_ENVY_MANA_COST = 15;
    private static final int RED_WITH_ENVY_COOLDOWN_TICKS = 2_400; // 2 min
    /**
     * Length in blocks of the look ray used to pick the target.
     */
    private static final double RED_WITH_ENVY_RANGE = 6.0;

    public static final String BARBAROUS_GLUTTONY_KEY = "goldswands:barbarous_gluttony";
    private static final int BARBAROUS_GLUTTONY_MANA_COST = 20;
    private static final int BARBAROUS_GLUTTONY_COOLDOWN_TICKS = 2_400; // 2 min

    public static final String VAMPIRIC_GREED_KEY = "goldswands:vampiric_greed";
    private static final int VAMPIRIC_GREED_MANA_COST = 10;
    private static final int VAMPIRIC_GREED_COOLDOWN_TICKS = 900; // 45s

    public static final String BARBARIC_SLOTH_KEY = "goldswands:barbaric_sloth";
    private static final int BARBARIC_SLOTH_MANA_COST = 15;

    public static final String DEATH_MATCH_KEY = "goldswands:death_match";
    private static final int DEATH_MATCH_MANA_COST = 20;
    private static final double DEATH_MATCH_RANGE = 30.0; // blocks

    /** Returns the mana cost for a barbarian spell key, or 0 if unknown. */
    public static int getManaCost(String spellKey) {
        // An unknown key costs nothing rather than failing, while a null key makes the string
        // switch throw a NullPointerException.
        return switch (spellKey) {
            case CONCUSSION_KEY -> CONCUSSION_MANA_COST;
            case BLOOD_BATH_KEY -> BLOOD_BATH_MANA_COST;
            case HEART_OF_PRIDE_KEY -> HEART_OF_PRIDE_MANA_COST;
            case BARBARIANS_WRATH_KEY -> BARBARIANS_WRATH_MANA_COST;
            case LUST_FOR_BLOOD_KEY -> LUST_FOR_BLOOD_MANA_COST;
            case RED_WITH_ENVY_KEY -> RED_WITH_ENVY_MANA_COST;
            case BARBAROUS_GLUTTONY_KEY -> BARBAROUS_GLUTTONY_MANA_COST;
            case VAMPIRIC_GREED_KEY -> VAMPIRIC_GREED_MANA_COST;
            case BARBARIC_SLOTH_KEY -> BARBARIC_SLOTH_MANA_COST;
            case DEATH_MATCH_KEY -> DEATH_MATCH_MANA_COST;
            default -> 0;
        };
    }

    /**
     * Returns the cooldown in ticks for a barbarian spell, or 0 if the key is unknown.
     */
    public static int getSpellCooldown(String spellKey) {
        // The literal durations for Blood Bath, Heart of Pride, Barbarian's Wrath, Lust for Blood
        // and Death Match are repeated in their cast methods' isReadyByEnd calls, so a change has
        // to be made in both places.
        return switch (spellKey) {
            case CONCUSSION_KEY -> CONCUSSION_COOLDOWN_TICKS;
            case BLOOD_BATH_KEY -> 3_600; // 3 min
            case HEART_OF_PRIDE_KEY -> 2_400; // 2 min
            case BARBARIANS_WRATH_KEY -> 8_400; // 7 min
            case LUST_FOR_BLOOD_KEY -> 1_200; // 60s
            case RED_WITH_ENVY_KEY -> RED_WITH_ENVY_COOLDOWN_TICKS;
            case BARBAROUS_GLUTTONY_KEY -> BARBAROUS_GLUTTONY_COOLDOWN_TICKS;
            case VAMPIRIC_GREED_KEY -> VAMPIRIC_GREED_COOLDOWN_TICKS;
            case BARBARIC_SLOTH_KEY -> 600; // fallback; actual cooldown length comes from BarbaricSlothEvents
            case DEATH_MATCH_KEY -> 600;
            default -> 0;
        };
    }

    /**
     * Returns the remaining cooldown on a barbarian spell stored on the wand, in ticks.
     * Blood Bath, Heart of Pride, Barbarian's Wrath, Lust for Blood, Barbaric Sloth and
     * Death Match always report 0 here; other spells' last-cast timestamps are passed
     * through {@link CooldownSpeed#remainingTicks}.
     *
     * @param now the current level game time
     */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        // A wand with no tag has never recorded a cast, so nothing remains.
        if (!stack.m_41782_()) return 0;

        // These spells keep their cooldowns in their own event state, not on the wand.
        if (BLOOD_BATH_KEY.equals(spellKey) || HEART_OF_PRIDE_KEY.equals(spellKey)
                || BARBARIANS_WRATH_KEY.equals(spellKey) || LUST_FOR_BLOOD_KEY.equals(spellKey)
                || BARBARIC_SLOTH_KEY.equals(spellKey) || DEATH_MATCH_KEY.equals(spellKey)) {
            return 0;
        }

        // An unknown key gives a cooldown of 0 and so reports nothing remaining.
        int cooldown = getSpellCooldown(spellKey);
        if (cooldown <= 0) return 0;
        // A spell with no stored entry reads as 0, so its last cast is taken to be game time 0.
        long lastCast = stack.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(spellKey);
        return CooldownSpeed.remainingTicks(now, lastCast, cooldown);
    }

    @Nullable
    private static String getSelectedSpellKey(ItemStack stack) {
        // No tag means no learned spells, so nothing is selected.
        if (!stack.m_41782_()) return null;
        ListTag spells = stack.m_41783_().m_128437_(TAG_SPELLS, 8); // 8 = string tag type
        // An index outside the list, including any index when the list is empty, selects nothing
        // instead of throwing.
        int index = stack.m_41783_().m_128451_(TAG_SELECTED);
        if (index < 0 || index >= spells.size()) return null;
        return spells.m_128778_(index);
    }

    public static void tryCast(Level level, Player player, ItemStack stack) {
        // Marks the spell-cast scope for effect stacking until the cast body finishes.
        ModEffectStacking.beginSpellCast();
        // The try/finally ends the stacking scope on every path, including the early return when
        // nothing is selected and any exception from a cast method, so the scope cannot leak into
        // later effect grants.
        try {
            String spellKey = getSelectedSpellKey(stack);
            if (spellKey == null) return;
    
            // Damage and elemental-mana state are primed for every selected spell before that
            // spell's own checks run, so they are set even when the cast is then rejected for
            // cooldown or mana.
            SpellDamageState.beginCast(player);
    
            CursedSteelState.armElementalMana(player,
                    AmuletSlot.isWearing(player, ModItems.AGGRESSIVE_AMULET.get()));
    
            // Spells whose cooldown is stored on the wand receive the stack; the others read their
            // cooldown from their own event state, and an unrecognised key falls through every
            // branch and does nothing.
            if (CONCUSSION_KEY.equals(spellKey)) {
                tryCastConcussion(level, player, stack);
            } else if (BLOOD_BATH_KEY.equals(spellKey)) {
                tryCastBloodBath(level, player);
            } else if (HEART_OF_PRIDE_KEY.equals(spellKey)) {
                tryCastHeartOfPride(level, player);
            } else if (BARBARIANS_WRATH_KEY.equals(spellKey)) {
                tryCastBarbariansWrath(level, player);
            } else if (LUST_FOR_BLOOD_KEY.equals(spellKey)) {
                tryCastLustForBlood(level, player);
            } else if (RED_WITH_ENVY_KEY.equals(spellKey)) {
                tryCastRedWithEnvy(level, player, stack);
            } else if (BARBAROUS_GLUTTONY_KEY.equals(spellKey)) {
                tryCastBarbarousGluttony(level, player, stack);
            } else if (VAMPIRIC_GREED_KEY.equals(spellKey)) {
                tryCastVampiricGreed(level, player, stack);
            } else if (BARBARIC_SLOTH_KEY.equals(spellKey)) {
                tryCastBarbaricSloth(level, player);
            } else if (DEATH_MATCH_KEY.equals(spellKey)) {
                tryCastDeathMatch(level, player);
            }
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    // ── Individual spell cast logic ───────────────────────────────────────

    private static void tryCastConcussion(Level level, Player player, ItemStack stack) {
        // Every cast method returns early on the client, so mana, cooldowns and effects change
        // only on the server.
        if (!(level instanceof ServerLevel)) return;

        // Already armed? Can't re-cast.
        if (ConcussionEvents.isArmed(player)) return;

        // Check cooldown stored on the wand
        long now = level.m_46467_();
        // getCompound hands back a fresh empty compound when the wand has no cooldowns yet, which
        // is why the updated compound is written back with put after the cast instead of relying
        // on the edit alone.
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // The wand stores a last-cast time, and isReady is given that time together with the base
        // length and the caster.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(CONCUSSION_KEY), CONCUSSION_COOLDOWN_TICKS)) return;

        if (!ManaEvents.hasMana(player, CONCUSSION_MANA_COST)) return;

        // Mana is spent, the time stamped and the spell armed only after every check has passed,
        // so a rejected cast costs nothing.
        ManaEvents.useMana(player, CONCUSSION_MANA_COST);
        cooldowns.m_128356_(CONCUSSION_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        ConcussionEvents.arm(player);
    }

    private static void tryCastBloodBath(Level level, Player player) {
        if (!(level instanceof ServerLevel)) return;
        if (BloodBathEvents.isActive(player)) return;
        long now = level.m_46467_();
        // Blood Bath keeps its end time in its own event state, so isReadyByEnd compares now
        // against that end rather than against a time on the wand; 3_600 is the same 3 minutes
        // listed in getSpellCooldown.
        if (!CooldownSpeed.isReadyByEnd(now, BloodBathEvents.getCooldownEnd(player), 3_600)) return;
        if (!ManaEvents.hasMana(player, BLOOD_BATH_MANA_COST)) return;

        ManaEvents.useMana(player, BLOOD_BATH_MANA_COST);
        // No cooldown is written here; the next cast reads Blood Bath's end time back from its
        // event state.
        BloodBathEvents.start(player);
    }

    private static void tryCastHeartOfPride(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Heart of Pride works in two steps: the first cast pays mana and arms it, and a later
        // cast while it is armed releases it.
        if (HeartOfPrideEvents.isArmed(player)) {
            // While counting, casting does nothing
            if (HeartOfPrideEvents.isCounting(player)) return;
            // Otherwise a re-cast releases it
            if (player instanceof ServerPlayer serverPlayer) {
                // Release needs a ServerPlayer, so for any other Player the re-cast just returns;
                // releasing checks neither cooldown nor mana and spends nothing.
                HeartOfPrideEvents.release(serverPlayer, serverLevel);
            }
            return;
        }
        long now = level.m_46467_();
        if (!CooldownSpeed.isReadyByEnd(now, HeartOfPrideEvents.getCooldownEnd(player), 2_400)) return;
        if (!ManaEvents.hasMana(player, HEART_OF_PRIDE_MANA_COST)) return;

        ManaEvents.useMana(player, HEART_OF_PRIDE_MANA_COST);
        HeartOfPrideEvents.start(player);
    }

    private static void tryCastBarbariansWrath(Level level, Player player) {
        if (!(level instanceof ServerLevel)) return;
        if (BarbariansWrathEvents.isActive(player)) return;
        long now = level.m_46467_();
        // 8_400 ticks matches the 7-minute entry in getSpellCooldown.
        if (!CooldownSpeed.isReadyByEnd(now, BarbariansWrathEvents.getCooldownEnd(player), 8_400)) return;
        if (!ManaEvents.hasMana(player, BARBARIANS_WRATH_MANA_COST)) return;

        ManaEvents.useMana(player, BARBARIANS_WRATH_MANA_COST);
        BarbariansWrathEvents.start(player);
    }

    private static void tryCastLustForBlood(Level level, Player player) {
        if (!(level instanceof ServerLevel)) return;
        if (LustForBloodEvents.isActive(player)) return;
        long now = level.m_46467_();
        // 1_200 ticks matches the 60-second entry in getSpellCooldown.
        if (!CooldownSpeed.isReadyByEnd(now, LustForBloodEvents.getCooldownEnd(player), 1_200)) return;
        if (!ManaEvents.hasMana(player, LUST_FOR_BLOOD_MANA_COST)) return;

        ManaEvents.useMana(player, LUST_FOR_BLOOD_MANA_COST);
        LustForBloodEvents.start(player);
    }

    private static void tryCastRedWithEnvy(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(RED_WITH_ENVY_KEY), RED_WITH_ENVY_COOLDOWN_TICKS)) return;

        // Mana is only checked here; it is spent further down, once a target with something to
        // steal has been found.
        if (!ManaEvents.hasMana(player, RED_WITH_ENVY_MANA_COST)) return;

        // Nearest living entity along the player's look ray within range.
        LivingEntity body = MageEntity.bodyOf(player);
        // The caster's body is passed so that it is never picked as its own target.
        LivingEntity target = lookedAtLiving(player, body, serverLevel, RED_WITH_ENVY_RANGE);
        if (target == null) return;

        // Collect the beneficial effects on the target. If there are none, don't consume the cast.
        List<MobEffectInstance> stealable = new ArrayList<>();
        // Collecting into a separate list first keeps the removals in the loop below from changing
        // the target's effect collection while it is being walked.
        for (MobEffectInstance effect : target.m_21220_()) {
            if (effect.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) {
                stealable.add(effect);
            }
        }
        if (stealable.isEmpty()) return;

        // Consume mana and cooldown, then perform the swap.
        ManaEvents.useMana(player, RED_WITH_ENVY_MANA_COST);
        // Like Concussion, the cast time goes into the wand's cooldown compound, which is then
        // written back.
        cooldowns.m_128356_(RED_WITH_ENVY_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        for (MobEffectInstance instance : stealable) {
            // Copy onto the caster's body.
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(instance.m_19544_());
            // Each stolen effect type gets its own stacking key built from its registry id, and
            // the copy keeps the original's remaining duration, amplifier and display flags; a
            // target with Speed II and 400 ticks left gives the body Speed II for 400 ticks.
            ModEffectStacking.grant(body, "red_with_envy_" + id,
                    new MobEffectInstance(instance.m_19544_(), instance.m_19557_(),
                            instance.m_19564_(), instance.m_19571_(),
                            instance.m_19572_(), instance.m_19575_()));
            // Strip the effect from the target.
            ModEffectStacking.clearEffect(target, instance.m_19544_());
        }

        // Red particles on the target + a sound at the caster.
        serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.8f, 0.05f, 0.05f), 1.2f),
                target.m_20185_(), target.m_20227_(0.5), target.m_20189_(), 30, 0.4, 0.5, 0.4, 0.0);
        // The sound plays at the caster's position on the caster's own sound source, lowered in
        // pitch to 0.7.
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12052_, player.m_5720_(), 1.0f, 0.7f);
    }

    /** Nearest living entity within {@code range} blocks that the player is directly looking at, or null. */
    @Nullable
    private static LivingEntity lookedAtLiving(Player player, LivingEntity body, ServerLevel level, double range) {
        Vec3 eye = player.m_146892_();
        // The ray ends range blocks out along the look vector; with range 6 and the eye at (0, 64,
        // 0) looking along +x, end is (6, 64, 0).
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // The search box spans the ray and is grown by 1 block each way, so entities whose boxes
        // only graze the ray are still tested; the caster, the caster's body and armor stands are
        // excluded.
        for (Entity e : level.m_6249_(player,
                new AABB(eye, end).m_82400_(1.0),
                c -> c instanceof LivingEntity && c != body && !(c instanceof ArmorStand))) {
            // Only entities whose bounding box the ray actually crosses count, and clip gives the
            // point where it enters.
            Optional<Vec3> hit = e.m_20191_().m_82371_(eye, end);
            if (hit.isEmpty()) continue;
            // Squared distance is enough to find the nearest: entry points at x = 2 and x = 5 give
            // 4 and 25, so the first entity wins.
            double d = eye.m_82557_(hit.get());
            if (d < bestDist) { bestDist = d; best = (LivingEntity) e; }
        }
        return best;
    }

    private static void tryCastBarbarousGluttony(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel)) return;
        // A running Gluttony blocks a re-cast even if its cooldown has already expired.
        if (BarbarousGluttonyState.isActive(player)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(BARBAROUS_GLUTTONY_KEY), BARBAROUS_GLUTTONY_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, BARBAROUS_GLUTTONY_MANA_COST)) return;

        ManaEvents.useMana(player, BARBAROUS_GLUTTONY_MANA_COST);
        // The cast time is stored on the wand, the same way as for Concussion.
        cooldowns.m_128356_(BARBAROUS_GLUTTONY_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        BarbarousGluttonyState.start(player);
    }

    private static void tryCastVampiricGreed(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel)) return;
        if (VampiricGreedEvents.isActive(player)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(VAMPIRIC_GREED_KEY), VAMPIRIC_GREED_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, VAMPIRIC_GREED_MANA_COST)) return;

        ManaEvents.useMana(player, VAMPIRIC_GREED_MANA_COST);
        // Vampiric Greed keeps its cooldown on the wand, so this write is what
        // getSpellCooldownRemainingTicks later reads.
        cooldowns.m_128356_(VAMPIRIC_GREED_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        VampiricGreedEvents.start(player);
    }
    private static void tryCastDeathMatch(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Reject before consuming mana if a lock is already active for this caster —
        // only one Death Match at a time.
        LivingEntity body = DeathMatchEvents.casterBody(player);
        if (DeathMatchEvents.isLocking(body)) return;
        long now = level.m_46467_();
        // 600 ticks here matches Death Match's entry in getSpellCooldown.
        if (!CooldownSpeed.isReadyByEnd(now, DeathMatchEvents.getCooldownEnd(player), 600)) return;
        if (!ManaEvents.hasMana(player, DEATH_MATCH_MANA_COST)) return;

        // Find the living entity directly under the player's aim, up to 30 blocks.
        LivingEntity target = lookedAtLiving(player, body, serverLevel, DEATH_MATCH_RANGE);
        // No target means no cost, because mana has only been checked so far.
        if (target == null) return;

        // Already locked? Can't lock again.
        if (DeathMatchEvents.isLocked(target)) return;

        ManaEvents.useMana(player, DEATH_MATCH_MANA_COST);
        // The lock is keyed on the caster's body, the same body the isLocking check above tests,
        // and the player is passed along as well.
        DeathMatchEvents.lock(body, target, player);

        // Award "To the Death" for casting Death Match.
        ModAdvancements.award(player, "to_the_death", "done");

        // Link line from the caster's eyes to the target's middle, plus a sound.
        FrogTongueFx.line(serverLevel,
                body.m_146892_(),
                target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0),
                FrogTongueFx.DEATH_MATCH);
        // The sound plays at the body's position, louder at 1.5 and lower in pitch at 0.6.
        serverLevel.m_6263_(null, body.m_20185_(), body.m_20186_(), body.m_20189_(),
                SoundEvents.f_215697_, player.m_5720_(), 1.5f, 0.6f);
    }

    private static void tryCastBarbaricSloth(Level level, Player player) {
        if (!(level instanceof ServerLevel)) return;
        if (BarbaricSlothEvents.isActive(player)) return;
        // Cooldown length is decided by BarbaricSlothEvents.
        if (!CooldownSpeed.isReadyByEnd(
                level.m_46467_(),
                BarbaricSlothEvents.getCooldownEnd(player),
                BarbaricSlothEvents.getCooldownLength(player))) return;
        if (!ManaEvents.hasMana(player, BARBARIC_SLOTH_MANA_COST)) return;

        ManaEvents.useMana(player, BARBARIC_SLOTH_MANA_COST);
        // Mana is spent only once Sloth is inactive and its per-player cooldown has run out.
        BarbaricSlothEvents.start(player);
    }
}
