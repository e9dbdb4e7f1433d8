/*
 * Implements a spell tome item that stores learned spell keys, a selected index and per-spell
 * last-cast ticks in the stack's tag, and casts the selected spell on the server. tryCast and
 * tryCastAsForeignDelegate both resolve the selected key and hand it to castSelected, which
 * dispatches to a native spell handler or to ForeignSpellRegistry for any other key. Each native
 * handler follows the same order: check the cooldown, check mana, spend mana, stamp the cast tick
 * into the cooldown compound, then apply the effect. Casting through the tome's own entry point
 * halves native cooldowns; delegated casts use the full values.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.SilentStepState;
import com.allenia.goldswands.spells.SpellDamageState;
import com.allenia.goldswands.spells.SpellGriefing;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * All state lives in the ItemStack's tag, so every method is static and works on whichever stack
 * or synthetic stack it is given.
 */
public class SculkTomeItem extends Item {

    /**
     * Tag keys for the learned-key string list, the selected index into that list, and the
     * compound that maps spell key to the game tick of its last cast.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";
    private static final String TAG_COOLDOWNS = "SpellCooldowns";

    /**
     * Cap on learned spells, enforced only through canLearnMore and shown as the denominator in
     * the tooltip header.
     */
    public static final int MAX_SPELLS = 15;

    /**
     * Registry-style keys stored in the learned list; any key not listed here is treated as
     * foreign and routed to ForeignSpellRegistry.
     */
    public static final String SONIC_BOOM_KEY    = "goldswands:sonic_boom";
    public static final String SCULK_SHROUD_KEY  = "goldswands:sculk_shroud";
    public static final String SILENT_STEP_KEY   = "goldswands:silent_step";
    public static final String SHRIEK_KEY        = "goldswands:shriek";
    public static final String SPREAD_KEY        = "goldswands:spread";
    public static final String LIFE_STEAL_KEY    = "goldswands:life_steal";
    public static final String SCULK_SHOT_KEY    = "goldswands:sculk_shot";

    /**
     * Cooldowns are in ticks at 20 per second, so 20 * 45 is 900 ticks, which the tome's own casts
     * halve to 450.
     */
    private static final int SONIC_BOOM_MANA_COST              = 20;
    private static final int SONIC_BOOM_COOLDOWN_TICKS         = 20 * 45; // 45s
    private static final double SONIC_BOOM_RANGE = 15.0;

    private static final int SCULK_SHROUD_MANA_COST = 15;
    private static final int SCULK_SHROUD_COOLDOWN_TICKS = 20 * 180; // 3m

    private static final int SILENT_STEP_MANA_COST = 5;
    private static final int SILENT_STEP_COOLDOWN_TICKS = 20 * 30; // 30s
    private static final int SILENT_STEP_DURATION_TICKS = 20 * 60; // 60s

    private static final int SHRIEK_MANA_COST = 5;
    private static final int SHRIEK_COOLDOWN_TICKS = 20 * 5; // 5s
    private static final double SHRIEK_RANGE = 30.0;
    private static final int SHRIEK_DARKNESS_TICKS = 20 * 10; // 10s

    /**
     * Spread has no fixed mana cost; tryCastSpread spends 1 mana per radius step up to this
     * radius.
     */
    private static final int SPREAD_COOLDOWN_TICKS   = 20 * 84; // 1m24s
    private static final int SPREAD_MAX_RADIUS       = 20;

    public static final int    LIFE_STEAL_MANA_COST     = 30;
    public static final int    LIFE_STEAL_COOLDOWN_TICKS = 20 * 96; // 1m36s

    private static final int SCULK_SHOT_MANA_COST     = 10;
    private static final int SCULK_SHOT_COOLDOWN_TICKS = 13 * 20; // 13s
    private static final double SCULK_SHOT_RANGE      = 30.0;
    private static final float SCULK_SHOT_DAMAGE      = 8.0f; // 4 hearts

    public SculkTomeItem() {
        super(new Properties().m_41487_(1));
    }

    /**
     * Rebuilds a fresh list on every call, so changes to the returned list are not written back to
     * the stack; a stack with no tag yields an empty list.
     */
    public static List<String> getLearnedSpells(ItemStack stack) {
        List<String> result = new ArrayList<>();
        if (!stack.m_41782_()) return result;
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8); // 8 = string tag type
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    /**
     * Compares by the spell item's registry key string, the same form that withSpellAdded stores.
     */
    public static boolean hasLearned(ItemStack stack, Item spell) {
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(stack).contains(key);
    }

    /**
     * The result is not range-checked here; getSelectedSpellKey rejects indexes outside the
     * learned list.
     */
    public static int getSelectedSpellIndex(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    /**
     * Works on a copy, so the passed tome is left unchanged; it appends without checking
     * MAX_SPELLS or duplicates, so a repeated key appears twice in the list and in the tooltip.
     */
    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        ItemStack copy = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8); // 8 = string tag type
        list.add(StringTag.m_129297_(key));
        // Writes the list back under its key so the appended entry is kept in the copy's tag.
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    public static boolean canLearnMore(ItemStack stack) {
        return getLearnedSpells(stack).size() < MAX_SPELLS;
    }

    /**
     * Adding a native spell means updating this switch, getSpellCooldown, isNativeKey and
     * castSelected together, or the key falls through to ForeignSpellRegistry.
     */
    public static int getManaCost(String spellKey) {
        return switch (spellKey) {
            case SONIC_BOOM_KEY -> SONIC_BOOM_MANA_COST;
            case SCULK_SHROUD_KEY -> SCULK_SHROUD_MANA_COST;
            case SILENT_STEP_KEY -> SILENT_STEP_MANA_COST;
            case SHRIEK_KEY -> SHRIEK_MANA_COST;
            // Zero because Spread's real cost is variable and is charged step by step inside
            // tryCastSpread.
            case SPREAD_KEY -> 0;
            case LIFE_STEAL_KEY -> LIFE_STEAL_MANA_COST;
            case SCULK_SHOT_KEY -> SCULK_SHOT_MANA_COST;
            default -> ForeignSpellRegistry.getManaCost(spellKey);
        };
    }

    /**
     * Returns the full, unhalved cooldown; the halving for the tome's own casts is applied by the
     * callers.
     */
    public static int getSpellCooldown(String spellKey) {
        return switch (spellKey) {
            case SONIC_BOOM_KEY -> SONIC_BOOM_COOLDOWN_TICKS;
            case SCULK_SHROUD_KEY -> SCULK_SHROUD_COOLDOWN_TICKS;
            case SILENT_STEP_KEY -> SILENT_STEP_COOLDOWN_TICKS;
            case SHRIEK_KEY -> SHRIEK_COOLDOWN_TICKS;
            case SPREAD_KEY -> SPREAD_COOLDOWN_TICKS;
            case LIFE_STEAL_KEY -> LIFE_STEAL_COOLDOWN_TICKS;
            case SCULK_SHOT_KEY -> SCULK_SHOT_COOLDOWN_TICKS;
            default -> ForeignSpellRegistry.getSpellCooldown(spellKey);
        };
    }

    /**
     * Must list exactly the keys handled natively in castSelected, since the cooldown lookup uses
     * it to decide between the tome's own tag and ForeignSpellRegistry.
     */
    public static boolean isNativeKey(String key) {
        return SONIC_BOOM_KEY.equals(key) || SCULK_SHROUD_KEY.equals(key) || SILENT_STEP_KEY.equals(key)
                || SHRIEK_KEY.equals(key) || SPREAD_KEY.equals(key) || LIFE_STEAL_KEY.equals(key)
                || SCULK_SHOT_KEY.equals(key);
    }

    /**
     * Returns remaining cooldown with this tome's own halved cooldown applied, or 0 if ready.
     */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        return getSpellCooldownRemainingTicks(stack, spellKey, now, true);
    }

    /**
     * Returns remaining cooldown WITHOUT this tome's own halving applied,
     * for casts made on behalf of another item.
     */
    public static long getSpellCooldownRemainingTicksAsForeignDelegate(ItemStack syntheticStack, String spellKey, long now) {
        return getSpellCooldownRemainingTicks(syntheticStack, spellKey, now, false);
    }

    /**
     * Foreign keys are answered by ForeignSpellRegistry from the raw tag, so applyOwnBonus only
     * affects native spells.
     */
    private static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now, boolean applyOwnBonus) {
        if (!stack.m_41782_()) return 0;
        if (!isNativeKey(spellKey)) {
            return ForeignSpellRegistry.getSpellCooldownRemainingTicks(stack.m_41783_(), spellKey, now);
        }
        int max = getSpellCooldown(spellKey);
        // Sculk Shroud always reports 0 here because its readiness is tracked by SculkShroudEvents
        // rather than by the cooldown compound.
        if (max <= 0 || SCULK_SHROUD_KEY.equals(spellKey)) return 0;
        long lastCast = stack.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(spellKey);
        // With applyOwnBonus, Shriek's 100-tick cooldown becomes 50, so a cast at tick 1000 is
        // reported as having time left until tick 1050 under CooldownSpeed's rules.
        return CooldownSpeed.remainingTicks(now, lastCast, applyOwnBonus ? max / 2 : max);
    }

    /**
     * Wipes every cooldown this item tracks (native + foreign/shadow wrappers).
     */
    public static void resetCooldowns(ItemStack stack) {
        // A stack with no tag has nothing to clear; otherwise the whole native cooldown compound
        // is removed and the foreign shadow cooldowns are reset as well.
        if (!stack.m_41782_()) return;
        if (stack.m_41783_().m_128441_(TAG_COOLDOWNS)) {
            stack.m_41783_().m_128473_(TAG_COOLDOWNS);
        }
        ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
    }

    /**
     * Using the item returns the held stack and casts nothing; spells are cast only through
     * tryCast or tryCastAsForeignDelegate.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /**
     * Returns null when nothing is learned or the stored index is negative or past the end, which
     * makes both cast entry points do nothing.
     */
    @Nullable
    private static String getSelectedSpellKey(ItemStack stack) {
        List<String> learned = getLearnedSpells(stack);
        int idx = getSelectedSpellIndex(stack);
        if (learned.isEmpty() || idx < 0 || idx >= learned.size()) return null;
        return learned.get(idx);
    }

    /**
     * The finally block ends the ModEffectStacking span even when a cast throws, so every effect
     * granted during the cast falls inside exactly one begin/end pair.
     */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        ModEffectStacking.beginSpellCast();
        try { tryCastBody(level, player, stack); }
        finally { ModEffectStacking.endSpellCast(); }
    }

    /**
     * Passes applyOwnBonus as true, so native cooldowns are checked against half their length.
     */
    private static void tryCastBody(Level level, Player player, ItemStack stack) {
        String spellKey = getSelectedSpellKey(stack);
        if (spellKey == null) return;
        castSelected(level, player, stack, spellKey, true);
    }

    /**
     * Cast entry point when another item delegates to this tome.
     * No ModEffectStacking span here, and the tome's own cooldown halving is not applied.
     */
    public static void tryCastAsForeignDelegate(Level level, Player player, ItemStack syntheticStack) {
        // Uses the synthetic stack's own learned list and selection, and its cooldown compound is
        // where delegated casts are stamped.
        String spellKey = getSelectedSpellKey(syntheticStack);
        if (spellKey == null) return;
        castSelected(level, player, syntheticStack, spellKey, false);
    }

    /**
     * Calls SpellDamageState.beginCast before dispatch, so it runs for native and foreign spells
     * alike, even when the cast is later refused for cooldown or mana.
     */
    private static void castSelected(Level level, Player player, ItemStack stack, String spellKey, boolean applyOwnBonus) {
        SpellDamageState.beginCast(player);
        if (SONIC_BOOM_KEY.equals(spellKey)) {
            tryCastSonicBoom(level, player, stack, applyOwnBonus);
        } else if (SCULK_SHROUD_KEY.equals(spellKey)) {
            tryCastSculkShroud(level, player);
        } else if (SILENT_STEP_KEY.equals(spellKey)) {
            tryCastSilentStep(level, player, stack, applyOwnBonus);
        } else if (SHRIEK_KEY.equals(spellKey)) {
            tryCastShriek(level, player, stack, applyOwnBonus);
        } else if (SPREAD_KEY.equals(spellKey)) {
            tryCastSpread(level, player, stack, applyOwnBonus);
        } else if (LIFE_STEAL_KEY.equals(spellKey)) {
            tryCastLifeSteal(level, player, stack, applyOwnBonus);
        } else if (SCULK_SHOT_KEY.equals(spellKey)) {
            tryCastSculkShot(level, player, stack, applyOwnBonus);
        } else {
            // Foreign spells get the stack's tag rather than the stack and no applyOwnBonus flag,
            // so the tome's halving does not reach them.
            ForeignSpellRegistry.tryCast(level, player, stack.m_41784_(), spellKey);
        }
    }

    /**
     * Takes no stack or bonus flag: Sculk Shroud's cooldown lives in SculkShroudEvents, so it is
     * never halved and never written to the tome's cooldown compound.
     */
    private static void tryCastSculkShroud(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer)) return;
        long now = level.m_46467_();
        // Readiness is checked before mana, so a shroud still on cooldown costs nothing.
        if (!SculkShroudEvents.isReady(player, now)) return;
        if (!ManaEvents.hasMana(player, SCULK_SHROUD_MANA_COST)) return;
        ManaEvents.useMana(player, SCULK_SHROUD_MANA_COST);
        SculkShroudEvents.start(player, now);
        serverLevel.m_8767_(ParticleTypes.f_235898_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                30, 0.4, 0.6, 0.4, 0.02);
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215740_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * The cast needs only a server level, unlike Sculk Shroud and Life Steal, which also require a
     * ServerPlayer.
     */
    private static void tryCastSilentStep(Level level, Player player, ItemStack stack, boolean applyOwnBonus) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // 600 ticks halve to 300, so through the tome Silent Step can be recast every 15 seconds
        // while each grant lasts 60 seconds.
        int cooldown = applyOwnBonus ? SILENT_STEP_COOLDOWN_TICKS / 2 : SILENT_STEP_COOLDOWN_TICKS;
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SILENT_STEP_KEY), cooldown)) return;
        if (!ManaEvents.hasMana(player, SILENT_STEP_MANA_COST)) return;
        ManaEvents.useMana(player, SILENT_STEP_MANA_COST);
        // The cast tick is stamped only after mana is spent, so a refusal for mana leaves the
        // cooldown untouched.
        cooldowns.m_128356_(SILENT_STEP_KEY, now);
        // Stores the compound back under its key so the new stamp is kept in the stack's tag.
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        // Each grant carries its own key so ModEffectStacking can track the two effects
        // separately; both last SILENT_STEP_DURATION_TICKS.
        ModEffectStacking.grant(player, "sculk_tome_silent_step_invisibility",
                new MobEffectInstance(MobEffects.f_19609_, SILENT_STEP_DURATION_TICKS, 0, false, false, false));
        ModEffectStacking.grant(player, "sculk_tome_silent_step_speed",
                new MobEffectInstance(MobEffects.f_19596_, SILENT_STEP_DURATION_TICKS, 1, false, false, false));
        // The SilentStepState duration goes through CursedSteelState.scaleDuration, while the two
        // effects above keep the plain 1200 ticks.
        SilentStepState.start(MageEntity.bodyOf(player), CursedSteelState.scaleDuration(SILENT_STEP_DURATION_TICKS));
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215738_, SoundSource.PLAYERS, 1.0f, 1.4f);
    }

    // ── Sonic Boom ─────────────────────────────────────────────────────────

    private static void tryCastSonicBoom(Level level, Player player, ItemStack stack, boolean applyOwnBonus) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // 900 ticks halve to 450 for the tome's own casts; a delegated cast checks the full 900.
        int cooldown = applyOwnBonus ? SONIC_BOOM_COOLDOWN_TICKS / 2 : SONIC_BOOM_COOLDOWN_TICKS;
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SONIC_BOOM_KEY), cooldown)) return;
        if (!ManaEvents.hasMana(player, SONIC_BOOM_MANA_COST)) return;

        // Same spend-then-stamp order as the other handlers, which leaves castSonicBoom free of
        // any cooldown or mana logic.
        ManaEvents.useMana(player, SONIC_BOOM_MANA_COST);
        cooldowns.m_128356_(SONIC_BOOM_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        castSonicBoom(serverLevel, player);
    }

    /** Warden beam: hits the nearest beam target for 5 hearts with knockback. */
    private static void castSonicBoom(ServerLevel serverLevel, Player player) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(SONIC_BOOM_RANGE));
        LivingEntity target = nearestBeamTarget(player, serverLevel, start, end);
        Vec3 to = target != null ? target.m_146892_() : end;
        Vec3 toVec = to.m_82546_(start);
        // If the target's eye sits on the start point the vector is too short to normalize, so the
        // look direction is used for particles and knockback instead.
        Vec3 dir = toVec.m_82556_() > 1.0E-6 ? toVec.m_82541_() : player.m_20154_();

        ParticleBatch particleBatch = new ParticleBatch(serverLevel);
        // The beam overshoots the target by 7 blocks: a target 6.4 blocks away gives floor 6 plus
        // 7, so 13 particles at 1 to 13 blocks.
        for (int i = 1; i <= Mth.m_14107_(toVec.m_82553_()) + 7; i++) {
            Vec3 p = start.m_82549_(dir.m_82490_(i));
            particleBatch.add(ParticleTypes.f_235902_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        particleBatch.send();
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215771_, SoundSource.PLAYERS, 3.0f, 1.0f);

        // A miss still plays particles and sound, but mana and cooldown were already spent by the
        // caller.
        if (target == null) return;
        target.m_6469_(serverLevel.m_269111_().m_269285_(player), 10.0f); // 5 hearts
        // Both knockback parts scale by one minus the target's attribute value: at 0.4 horizontal
        // is 2.5 * 0.6 = 1.5 and vertical 0.5 * 0.6 = 0.3, and at 1.0 both are zero.
        double knockH = 2.5 * (1.0 - target.m_21133_(Attributes.f_22278_));
        double knockV = 0.5 * (1.0 - target.m_21133_(Attributes.f_22278_));
        target.m_5997_(dir.f_82479_ * knockH, dir.f_82480_ * knockV, dir.f_82481_ * knockH);
    }

    // ── Shriek ────────────────────────────────────────────────────────────

    private static void tryCastShriek(Level level, Player player, ItemStack stack, boolean applyOwnBonus) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // 100 ticks halve to 50, so through the tome Shriek can be cast every 2.5 seconds.
        int cooldown = applyOwnBonus ? SHRIEK_COOLDOWN_TICKS / 2 : SHRIEK_COOLDOWN_TICKS;
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SHRIEK_KEY), cooldown)) return;
        if (!ManaEvents.hasMana(player, SHRIEK_MANA_COST)) return;

        ManaEvents.useMana(player, SHRIEK_MANA_COST);
        cooldowns.m_128356_(SHRIEK_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        castShriek(serverLevel, player);
    }

    /** Long-range beam that gives the nearest target Darkness. */
    private static void castShriek(ServerLevel serverLevel, Player player) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(SHRIEK_RANGE));
        LivingEntity target = nearestBeamTarget(player, serverLevel, start, end);
        Vec3 to = target != null ? target.m_146892_() : end;
        Vec3 toVec = to.m_82546_(start);
        Vec3 dir = toVec.m_82556_() > 1.0E-6 ? toVec.m_82541_() : player.m_20154_();

        ParticleBatch particleBatch = new ParticleBatch(serverLevel);
        // Unlike Sonic Boom the trail stops at the target: 6.4 blocks gives 6 particles, and a
        // target closer than 1 block gives none.
        for (int i = 1; i <= Mth.m_14107_(toVec.m_82553_()); i++) {
            Vec3 p = start.m_82549_(dir.m_82490_(i));
            particleBatch.add(ParticleTypes.f_235898_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        particleBatch.send();
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215750_, SoundSource.PLAYERS, 2.0f, 1.0f);

        // Darkness is granted through ModEffectStacking under its own key rather than applied
        // directly.
        if (target == null) return;
        ModEffectStacking.grant(target, "sculk_tome_shriek_darkness",
                new MobEffectInstance(MobEffects.f_216964_, SHRIEK_DARKNESS_TICKS, 0));
    }

    // ── Sculk Shot ────────────────────────────────────────────────────────

    private static void tryCastSculkShot(Level level, Player player, ItemStack stack, boolean applyOwnBonus) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // 260 ticks halve to 130, so Sculk Shot's tome cooldown is 6.5 seconds.
        int cooldown = applyOwnBonus ? SCULK_SHOT_COOLDOWN_TICKS / 2 : SCULK_SHOT_COOLDOWN_TICKS;
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SCULK_SHOT_KEY), cooldown)) return;
        if (!ManaEvents.hasMana(player, SCULK_SHOT_MANA_COST)) return;

        ManaEvents.useMana(player, SCULK_SHOT_MANA_COST);
        cooldowns.m_128356_(SCULK_SHOT_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        castSculkShot(serverLevel, player);
    }

    /** Instant soul beam that deals 4 hearts of true damage to the nearest qualifying entity. */
    private static void castSculkShot(ServerLevel serverLevel, Player player) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(SCULK_SHOT_RANGE));
        LivingEntity target = nearestBeamTarget(player, serverLevel, start, end);
        Vec3 to = target != null ? target.m_146892_() : end;
        Vec3 toVec = to.m_82546_(start);
        Vec3 dir = toVec.m_82556_() > 1.0E-6 ? toVec.m_82541_() : player.m_20154_();

        ParticleBatch particleBatch = new ParticleBatch(serverLevel);
        for (int i = 1; i <= Mth.m_14107_(toVec.m_82553_()); i++) {
            Vec3 p = start.m_82549_(dir.m_82490_(i));
            particleBatch.add(ParticleTypes.f_235898_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        particleBatch.send();
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215753_, SoundSource.PLAYERS, 1.5f, 0.8f);

        if (target == null) return;
        // Damage uses ModDamageSources.trueDamage with the caster as source, with no knockback,
        // unlike Sonic Boom.
        target.m_6469_(ModDamageSources.trueDamage(serverLevel, player), SCULK_SHOT_DAMAGE);
    }

    // ── Spread ────────────────────────────────────────────────────────────

    private static void tryCastSpread(Level level, Player player, ItemStack stack, boolean applyOwnBonus) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // 1680 ticks halve to 840 for the tome's own casts.
        int cooldown = applyOwnBonus ? SPREAD_COOLDOWN_TICKS / 2 : SPREAD_COOLDOWN_TICKS;
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SPREAD_KEY), cooldown)) return;

        // Cursed steel doubles the radius gained per mana point spent
        // and doubles the max radius it can reach (20 -> 40).
        boolean cursedSteel = CursedSteelState.isActiveFor(player);
        int maxRadius = cursedSteel ? SPREAD_MAX_RADIUS * 2 : SPREAD_MAX_RADIUS;
        int radiusPerMana = cursedSteel ? 2 : 1;

        // When the caster's body is a MageEntity, the max radius is replaced by a random value
        // from 1 to 20, discarding the cursed-steel doubling, though radiusPerMana stays doubled.
        if (MageEntity.bodyOf(player) instanceof MageEntity) {
            maxRadius = 1 + player.m_217043_().m_188503_(SPREAD_MAX_RADIUS); // 1..20
        }

        // Variable mana cost: spend 1 mana per radius step until mana runs out or max radius reached.
        int radius = 0;
        // Each step spends 1 mana: with 25 mana and no cursed steel, 20 steps reach radius 20 and
        // leave 5 mana; with cursed steel, 7 mana gives radius 14, and Math.min clamps odd maxima,
        // so max 7 ends 6, then 7.
        while (radius < maxRadius && ManaEvents.hasMana(player, 1)) {
            ManaEvents.useMana(player, 1);
            radius = Math.min(maxRadius, radius + radiusPerMana);
        }
        // Zero radius means not even 1 mana was available, so nothing was spent and no cooldown is
        // stamped.
        if (radius <= 0) return;

        // The cooldown is stamped only after a non-zero radius is bought, so a refused Spread can
        // be retried at once.
        cooldowns.m_128356_(SPREAD_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        castSpread(serverLevel, player, radius);
    }

    private static void castSpread(ServerLevel serverLevel, Player player, int radius) {
        BlockPos center = player.m_20183_();
        double radiusSqr = (double) radius * radius;

        // Walks the cube around the player's block position; the distance check below trims it to
        // a sphere.
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -radius, -radius),
                center.m_7918_(radius, radius, radius))) {
            // Compares squared distances to avoid a square root: at radius 3, a block 2 away in x
            // and 2 in y has 8, which is within 9.
            if (center.m_123331_(pos) > radiusSqr) continue;
            BlockState state = serverLevel.m_8055_(pos);
            if (!state.m_204336_(BlockTags.f_215823_)) continue;
            if (state.m_60713_(Blocks.f_220855_)) continue;
            if (!SpellGriefing.mayAlter(serverLevel, player, pos)) continue;
            // Replaces only blocks in the checked tag that are not already the replacement block
            // and that SpellGriefing allows; a copied position is used for the write.
            serverLevel.m_7731_(pos.m_7949_(), Blocks.f_220855_.m_49966_(), 3);
        }

        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215740_, SoundSource.BLOCKS, 3.0f, 1.0f);
        // Particle count and horizontal spread grow with radius: radius 20 gives 100 particles
        // spread 10 blocks on x and z.
        serverLevel.m_8767_(ParticleTypes.f_235898_,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                20 + radius * 4, radius * 0.5, 0.3, radius * 0.5, 0.0);
    }

    // ── Life Steal ────────────────────────────────────────────────────────

    private static void tryCastLifeSteal(Level level, Player player, ItemStack stack, boolean applyOwnBonus) {
        // Requires a ServerPlayer because LifeStealEvents.start takes one.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        int cooldown = applyOwnBonus ? LIFE_STEAL_COOLDOWN_TICKS / 2 : LIFE_STEAL_COOLDOWN_TICKS;
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(LIFE_STEAL_KEY), cooldown)) return;
        if (!ManaEvents.hasMana(player, LIFE_STEAL_MANA_COST)) return;

        ManaEvents.useMana(player, LIFE_STEAL_MANA_COST);
        cooldowns.m_128356_(LIFE_STEAL_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        // The lasting effect is run by LifeStealEvents from the cast tick; this method only pays
        // the cost, stamps the cooldown and plays the sound.
        LifeStealEvents.start((ServerPlayer) player, now);
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215740_, SoundSource.PLAYERS, 1.5f, 0.8f);
    }

    /**
     * Of the beam targets between {@code start} and {@code end} (see FireTomeItem), the one
     * closest to {@code start}.
     */
    @Nullable
    private static LivingEntity nearestBeamTarget(Player player, ServerLevel level, Vec3 start, Vec3 end) {
        // Target selection is delegated to FireTomeItem.getBeamTargets; this method only chooses
        // the nearest.
        List<LivingEntity> targets = FireTomeItem.getBeamTargets(player, level, start, end);
        if (targets.isEmpty()) return null;
        LivingEntity nearest = targets.get(0);
        double nearestDistSqr = nearest.m_20238_(start);
        // Linear scan by squared distance to start; with strict less-than, ties keep the earlier
        // entry in the list.
        for (LivingEntity candidate : targets) {
            double distSqr = candidate.m_20238_(start);
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                nearest = candidate;
            }
        }
        return nearest;
    }

    /**
     * Lists the cooldown-bonus line, then either an empty notice or a count header and one line
     * per learned key.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.sculk_tome.cooldown_bonus")
                .m_130940_(net.minecraft.ChatFormatting.DARK_AQUA));
        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.sculk_tome.empty")
                    .m_130940_(net.minecraft.ChatFormatting.AQUA));
        } else {
            int selected = getSelectedSpellIndex(stack);
            // The header shows the learned count against MAX_SPELLS, such as 3 of 15.
            tooltip.add(Component.m_237110_("item.goldswands.sculk_tome.spells_header",
                    learned.size(), MAX_SPELLS)
                    .m_130940_(net.minecraft.ChatFormatting.GOLD));
            for (int i = 0; i < learned.size(); i++) {
                // Blank-spell names are resolved through BlankSpellUtil before the item registry.
                Component blank = BlankSpellUtil.resolveName(learned.get(i));
                // Name lookup order is BlankSpellUtil, then the item registry by parsed key, then
                // the raw key text when the key cannot be parsed or names no item.
                Component name;
                if (blank != null) {
                    name = blank;
                } else {
                    ResourceLocation rl = ResourceLocation.m_135820_(learned.get(i));
                    Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                    name = item != null ? item.m_41466_() : Component.m_237113_(learned.get(i));
                }
                // The selected entry is marked with a prefix and yellow text; others get two
                // spaces of padding so names stay aligned, in red.
                var fmt = (i == selected) ? net.minecraft.ChatFormatting.YELLOW : net.minecraft.ChatFormatting.RED;
                tooltip.add(
                        (i == selected ? Component.m_237113_("» ").m_7220_(name) : Component.m_237113_("  ").m_7220_(name))
                                .m_130940_(fmt));
            }
        }
    }
}
