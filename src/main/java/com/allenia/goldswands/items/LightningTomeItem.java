/*
 * Turns a single-stack item into a spellbook for lightning spells, and keeps all of its state in
 * the stack's NBT. That state is a list of learned spell keys, a selected index, a compound of
 * last-cast ticks per spell, and a separate cooldown length for Lightning Wake. tryCast reads the
 * selected key and opens a cast scope. It then either hands foreign keys to ElementalForeignSpells
 * or sends built-in keys to one tryCastX method. Each tryCastX method checks readiness and mana,
 * applies the effect, spends mana and then records the cast tick. Several spells store their
 * cooldown end in their events class instead of the stack, so the stack-based queries report zero
 * for them.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.AirGolemEvents;
import com.allenia.goldswands.entity.ElectricGolemEvents;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CastHooks;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.FalseGodState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.PerfectLieState;
import com.allenia.goldswands.spells.RoyalAscentEvents;
import com.allenia.goldswands.spells.ThunderheadEvents;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Every spell key is a namespaced string kept in the tome's LearnedSpells list. The cost and
 * cooldown switches below must list a key for it to count as built-in; any other key falls through
 * to ElementalForeignSpells.
 */
public class LightningTomeItem extends Item {

    /**
     * NBT list of string spell keys; its order defines the indices that SelectedSpell refers to.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    /**
     * Integer index into LearnedSpells. A missing tag reads as 0, so a tome with no stored
     * selection casts its first spell.
     */
    private static final String TAG_SELECTED = "SelectedSpell";
    /**
     * Compound mapping each spell key to the game tick of its last successful cast, read back as a
     * long.
     */
    private static final String TAG_COOLDOWNS = "SpellCooldowns";

    private static final String TRIPLE_STRIKE_KEY = "goldswands:triple_strike";
    // Cast range for Triple Strike in blocks.
    private static final double TRIPLE_STRIKE_RANGE = 30.0;
    /**
     * Mana is checked before the effect and spent after it, so a cast that returns early costs
     * nothing.
     */
    private static final int TRIPLE_STRIKE_MANA_COST = 15;
    // 900 ticks = 45 s.
    private static final int TRIPLE_STRIKE_COOLDOWN_TICKS = 900;

    public static final String ROYAL_ASCENT_KEY = "goldswands:royal_ascent";
    private static final int ROYAL_ASCENT_MANA_COST = 20;
    // 1200 ticks = 1 minute.
    private static final int ROYAL_ASCENT_COOLDOWN_TICKS = 1200;

    public static final String THUNDERHEAD_KEY = "goldswands:thunderhead";
    private static final int THUNDERHEAD_MANA_COST = 30;
    // 1800 ticks = 90 s.
    private static final int THUNDERHEAD_COOLDOWN_TICKS = 1800;

    public static final String STATIC_SHOCK_KEY = "goldswands:static_shock";
    private static final int STATIC_SHOCK_MANA_COST = 7;
    // 3600 ticks = 3 minutes.
    private static final int STATIC_SHOCK_COOLDOWN_TICKS = 3600;

    private static final String ELECTRIC_CABLE_KEY = "goldswands:electric_cable";
    // Cast range for Electric Cable in blocks.
    private static final double ELECTRIC_CABLE_RANGE = 50.0;
    // Cable zap damage: 3.5 hearts = 7 half-hearts.
    private static final float ELECTRIC_CABLE_DAMAGE = 7.0f;
    // Freeze duration per cable hit: 1.75 s = 35 ticks.
    private static final int ELECTRIC_CABLE_FREEZE_TICKS = 35;
    private static final int ELECTRIC_CABLE_MANA_COST = 9;
    // 200 ticks = 10 seconds.
    private static final int ELECTRIC_CABLE_COOLDOWN_TICKS = 200;

    private static final String CHAIN_LIGHTNING_KEY = "goldswands:chain_lightning";
    // Max range to the first target.
    private static final double CHAIN_LIGHTNING_RANGE = 30.0;
    // Search radius for the next bounce target (package-visible for ChainLightningEvents).
    static final double CHAIN_LIGHTNING_BOUNCE_RADIUS = 7.0;
    // Damage doubles with each hit in the chain and is capped at this value.
    private static final float CHAIN_LIGHTNING_MAX_DAMAGE = 128.0f;
    private static final int CHAIN_LIGHTNING_MANA_COST = 9;
    // 300 ticks = 15 s.
    private static final int CHAIN_LIGHTNING_COOLDOWN_TICKS = 300;

    public static final String ELECTRO_FORCE_KEY = "goldswands:electro_force";
    private static final int ELECTRO_FORCE_MANA_COST = 13;
    // 1200 ticks = 1 minute.
    private static final int ELECTRO_FORCE_COOLDOWN_TICKS = 1200;

    /**
     * Lightning Wake has no fixed cost or cooldown constant. Its mana depends on distance
     * travelled, and its cooldown is computed per cast and kept in LIGHTNING_WAKE_COOLDOWN_TAG.
     */
    public static final String LIGHTNING_WAKE_KEY = "goldswands:lightning_wake";
    // Max teleport range in blocks.
    private static final double LIGHTNING_WAKE_RANGE = 1000.0;
    // Dynamic cooldown set by the last cast, stored in the tome's NBT.
    private static final String LIGHTNING_WAKE_COOLDOWN_TAG = "LightningWakeCooldownTicks";

    private static final String LIGHTNING_BOLT_KEY = "goldswands:lightning_bolt";
    // Max range in blocks.
    private static final double LIGHTNING_BOLT_RANGE = 30.0;
    private static final int LIGHTNING_BOLT_MANA_COST = 3;
    // 100 ticks = 5 s.
    private static final int LIGHTNING_BOLT_COOLDOWN_TICKS = 100;

    private static final String SUMMON_WIND_KEY = "goldswands:summon_wind";
    // Max range in blocks.
    private static final double SUMMON_WIND_RANGE = 30.0;
    private static final int SUMMON_WIND_MANA_COST = 4;
    // 130 ticks = 6.5 seconds.
    private static final int SUMMON_WIND_COOLDOWN_TICKS = 130;

    private static final String GODSPEED_KEY = "goldswands:godspeed";
    private static final int GODSPEED_MANA_COST = 20;
    // 6600 ticks = 5 minutes 30 seconds.
    private static final int GODSPEED_COOLDOWN_TICKS = 6600;

    private static final String SOFT_DESCENT_KEY = "goldswands:soft_descent";
    private static final int SOFT_DESCENT_MANA_COST = 1;
    // 200 ticks = 10 s.
    private static final int SOFT_DESCENT_COOLDOWN_TICKS = 200;
    // How long each cast keeps the effect active.
    private static final int SOFT_DESCENT_DURATION_TICKS = 30;

    public static final String CLOUD_WALK_KEY = "goldswands:cloud_walk";
    private static final int CLOUD_WALK_MANA_COST = 6;
    // 600 ticks = 30 seconds.
    private static final int CLOUD_WALK_COOLDOWN_TICKS = 600;

    public static final String SUMMON_AIR_GOLEM_KEY = "goldswands:summon_air_golem";
    private static final int SUMMON_AIR_GOLEM_MANA_COST = 20;
    // 1200 ticks = 1 minute.
    private static final int SUMMON_AIR_GOLEM_COOLDOWN_TICKS = 1200;

    public static final String SUMMON_ELECTRIC_GOLEM_KEY = "goldswands:summon_electric_golem";
    private static final int SUMMON_ELECTRIC_GOLEM_MANA_COST = 22;
    // 6000 ticks = 5 minutes.
    private static final int SUMMON_ELECTRIC_GOLEM_COOLDOWN_TICKS = 6000;

    public static final String STATIC_SPRINGS_KEY = "goldswands:static_springs";
    private static final int STATIC_SPRINGS_MANA_COST = 27;
    // 2400 ticks = 2 minutes.
    private static final int STATIC_SPRINGS_COOLDOWN_TICKS = 2400;

    public LightningTomeItem() {
        // One tome per stack, so each tome keeps its own learned list, selection and cooldown NBT.
        super(new Item.Properties().m_41487_(1));
    }

    // NBT helpers: learned spells and selection index

    public static List<String> getLearnedSpells(ItemStack stack) {
        List<String> result = new ArrayList<>();
        // A stack without any tag has learned nothing, and the method returns an empty, modifiable
        // list instead of null.
        if (!stack.m_41782_()) return result;
        // 8 = string tag type
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        // The list was fetched with element type 8, so a missing tag or one holding another
        // element type yields an empty list and the loop does not run.
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    public static boolean hasLearned(ItemStack stack, Item spell) {
        // Keys are built from the item's registry name, so they match the namespaced strings used
        // by the spell constants.
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(stack).contains(key);
    }

    public static int getSelectedSpellIndex(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    /**
     * Works on a copy and returns it, leaving the caller's tome unchanged. The key is appended
     * without a duplicate check, so adding the same spell twice lists it twice and shifts later
     * indices.
     */
    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        ItemStack copy = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        // Creates the root tag if needed; the list is put back on the next line so a freshly
        // created list is stored too.
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
        list.add(StringTag.m_129297_(key));
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    // Spell stats

    public static int getManaCost(String spellKey) {
        return switch (spellKey) {
            case TRIPLE_STRIKE_KEY    -> TRIPLE_STRIKE_MANA_COST;
            case ROYAL_ASCENT_KEY     -> ROYAL_ASCENT_MANA_COST;
            case THUNDERHEAD_KEY      -> THUNDERHEAD_MANA_COST;
            case STATIC_SHOCK_KEY     -> STATIC_SHOCK_MANA_COST;
            case ELECTRIC_CABLE_KEY   -> ELECTRIC_CABLE_MANA_COST;
            case CHAIN_LIGHTNING_KEY  -> CHAIN_LIGHTNING_MANA_COST;
            case ELECTRO_FORCE_KEY    -> ELECTRO_FORCE_MANA_COST;
            case LIGHTNING_BOLT_KEY   -> LIGHTNING_BOLT_MANA_COST;
            case SUMMON_WIND_KEY      -> SUMMON_WIND_MANA_COST;
            case GODSPEED_KEY         -> GODSPEED_MANA_COST;
            case SOFT_DESCENT_KEY     -> SOFT_DESCENT_MANA_COST;
            case CLOUD_WALK_KEY           -> CLOUD_WALK_MANA_COST;
            case SUMMON_AIR_GOLEM_KEY          -> SUMMON_AIR_GOLEM_MANA_COST;
            case SUMMON_ELECTRIC_GOLEM_KEY      -> SUMMON_ELECTRIC_GOLEM_MANA_COST;
            case STATIC_SPRINGS_KEY             -> STATIC_SPRINGS_MANA_COST;
            // Unknown keys are priced by the foreign-spell table for the LIGHTNING element, which
            // is how copied spells get a cost here.
            default                              -> ElementalForeignSpells.manaCostFor(ForeignSpellRegistry.Element.LIGHTNING, spellKey);
        };
    }

    public static int getSpellCooldown(String spellKey) {
        return switch (spellKey) {
            case TRIPLE_STRIKE_KEY    -> TRIPLE_STRIKE_COOLDOWN_TICKS;
            case ROYAL_ASCENT_KEY     -> ROYAL_ASCENT_COOLDOWN_TICKS;
            case THUNDERHEAD_KEY      -> THUNDERHEAD_COOLDOWN_TICKS;
            case STATIC_SHOCK_KEY     -> STATIC_SHOCK_COOLDOWN_TICKS;
            case ELECTRIC_CABLE_KEY   -> ELECTRIC_CABLE_COOLDOWN_TICKS;
            case CHAIN_LIGHTNING_KEY  -> CHAIN_LIGHTNING_COOLDOWN_TICKS;
            case ELECTRO_FORCE_KEY    -> ELECTRO_FORCE_COOLDOWN_TICKS;
            case LIGHTNING_BOLT_KEY   -> LIGHTNING_BOLT_COOLDOWN_TICKS;
            case SUMMON_WIND_KEY      -> SUMMON_WIND_COOLDOWN_TICKS;
            case SOFT_DESCENT_KEY     -> SOFT_DESCENT_COOLDOWN_TICKS;
            case GODSPEED_KEY         -> GODSPEED_COOLDOWN_TICKS;
            case CLOUD_WALK_KEY           -> CLOUD_WALK_COOLDOWN_TICKS;
            case SUMMON_AIR_GOLEM_KEY          -> SUMMON_AIR_GOLEM_COOLDOWN_TICKS;
            case SUMMON_ELECTRIC_GOLEM_KEY      -> SUMMON_ELECTRIC_GOLEM_COOLDOWN_TICKS;
            case STATIC_SPRINGS_KEY             -> STATIC_SPRINGS_COOLDOWN_TICKS;
            // Lightning Wake is not listed here, because its cooldown length comes from the tome's
            // NBT rather than a constant.
            default                              -> ElementalForeignSpells.cooldownFor(ForeignSpellRegistry.Element.LIGHTNING, spellKey);
        };
    }

    // Returns remaining cooldown ticks. 0 means the spell is ready.
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long effectiveNow) {
        // Foreign spells track their cooldowns through ElementalForeignSpells.
        if (ElementalForeignSpells.isForeign(ForeignSpellRegistry.Element.LIGHTNING, spellKey)) {
            return ElementalForeignSpells.cooldownRemaining(stack, spellKey, effectiveNow);
        }
        // A tag-less tome has never cast anything, so every built-in spell is ready.
        if (!stack.m_41782_()) return 0L;
        // Lightning Wake stores its own duration, so it does not use the shared getSpellCooldown
        // switch. Its last-cast timestamp still lives in the generic SpellCooldowns NBT map.
        if (LIGHTNING_WAKE_KEY.equals(spellKey)) {
            int duration = stack.m_41783_().m_128451_(LIGHTNING_WAKE_COOLDOWN_TAG);
            // Zero or a missing tag means no Lightning Wake cast has stored a duration yet, so it
            // is ready.
            if (duration <= 0) return 0L;
            long lastCast = stack.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(spellKey);
            return CooldownSpeed.remainingTicks(effectiveNow, lastCast, duration);
        }
        int maxCooldown = getSpellCooldown(spellKey);
        // These five spells keep their cooldown end inside their own events classes (read through
        // getCooldownEnd in their tryCast methods), so the stack's timestamp map holds nothing for
        // them and this query always reports ready.
        if (maxCooldown <= 0 || STATIC_SHOCK_KEY.equals(spellKey) || ELECTRO_FORCE_KEY.equals(spellKey)
                || CLOUD_WALK_KEY.equals(spellKey) || SUMMON_AIR_GOLEM_KEY.equals(spellKey)
                || STATIC_SPRINGS_KEY.equals(spellKey)) {
            return 0L;
        }
        // A missing entry reads as tick 0, which CooldownSpeed compares against the spell's full
        // cooldown length.
        long lastCast = stack.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(spellKey);
        return CooldownSpeed.remainingTicks(effectiveNow, lastCast, maxCooldown);
    }

    // Clears stored cooldown timestamps.
    // Lightning Wake reads the cooldown from its own dedicated NBT tag, so it must be cleared too.
    public static void resetCooldowns(ItemStack stack) {
        // Foreign-spell shadow cooldowns live in the same root tag, so they are cleared first, and
        // only when a tag exists.
        if (stack.m_41782_()) {
            // Also reset the cooldowns of copied foreign spells.
            ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
        }
        if (!stack.m_41782_()) return;
        if (stack.m_41783_().m_128441_(TAG_COOLDOWNS)) {
            stack.m_41783_().m_128473_(TAG_COOLDOWNS);
        }
        // Removing this tag makes both the remaining-time query and the next Lightning Wake cast
        // see a stored duration of 0.
        stack.m_41783_().m_128473_(LIGHTNING_WAKE_COOLDOWN_TAG);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Using the item casts nothing; the held stack is returned unchanged and casting goes only
        // through tryCast.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public static void tryCast(Level level, Player player, ItemStack stack) {
        // Wraps the cast in a spell-cast scope and a cast-hook frame.
        ModEffectStacking.beginSpellCast();
        // The hook frame opens after the spell-cast scope begins and closes before it ends, so the
        // two scopes nest in strict order.
        CastHooks.Frame castFrame = CastHooks.open();
        // The finally block closes both scopes even when the body returns early or throws, so no
        // frame or stacking scope is left open for the next cast.
        try {
            tryCastBody(level, player, stack);
        } finally {
            CastHooks.close(castFrame);
            ModEffectStacking.endSpellCast();
        }
    }

    private static void tryCastBody(Level level, Player player, ItemStack stack) {
        List<String> learned = getLearnedSpells(stack);
        // An empty tome does nothing and consumes nothing.
        if (learned.isEmpty()) return;

        int idx = getSelectedSpellIndex(stack);
        // A stored index outside the learned list, for example after the list shrank, silently
        // cancels the cast instead of clamping.
        if (idx < 0 || idx >= learned.size()) return;

        String spellKey = learned.get(idx);

        // Foreign spells are cast through ElementalForeignSpells.
        if (ElementalForeignSpells.isForeign(ForeignSpellRegistry.Element.LIGHTNING, spellKey)) {
            // Foreign spells skip CastHooks.begin and the cursed-steel mana arming below;
            // ElementalForeignSpells handles the whole cast.
            ElementalForeignSpells.cast(level, player, stack, spellKey);
            return;
        }

        // Hooks and the amulet-dependent mana state are set up before dispatch, so the chosen
        // spell's mana checks and damage already see them.
        CastHooks.begin(level, player, spellKey, true);
        CursedSteelState.armElementalMana(player,
                CursedSteelArmorEvents.wearsLightningManaAmulet(player));

        // Exactly one branch runs per key. A key that is neither foreign nor listed here does
        // nothing.
        if (TRIPLE_STRIKE_KEY.equals(spellKey)) tryCastTripleStrike(level, player, stack);
        else if (ROYAL_ASCENT_KEY.equals(spellKey)) tryCastRoyalAscent(level, player, stack);
        else if (THUNDERHEAD_KEY.equals(spellKey)) tryCastThunderhead(level, player, stack);
        else if (STATIC_SHOCK_KEY.equals(spellKey)) tryCastStaticShock(level, player);
        else if (ELECTRIC_CABLE_KEY.equals(spellKey)) tryCastElectricCable(level, player, stack);
        else if (CHAIN_LIGHTNING_KEY.equals(spellKey)) tryCastChainLightning(level, player, stack);
        else if (ELECTRO_FORCE_KEY.equals(spellKey)) tryCastElectroForce(level, player);
        else if (LIGHTNING_WAKE_KEY.equals(spellKey)) tryCastLightningWake(level, player, stack);
        else if (LIGHTNING_BOLT_KEY.equals(spellKey)) tryCastLightningBolt(level, player, stack);
        else if (SUMMON_WIND_KEY.equals(spellKey)) tryCastSummonWind(level, player, stack);
        else if (GODSPEED_KEY.equals(spellKey)) tryCastGodspeed(level, player, stack);
        else if (SOFT_DESCENT_KEY.equals(spellKey)) tryCastSoftDescent(level, player, stack);
        else if (CLOUD_WALK_KEY.equals(spellKey)) tryCastCloudWalk(level, player);
        else if (SUMMON_AIR_GOLEM_KEY.equals(spellKey)) tryCastSummonAirGolem(level, player);
        else if (SUMMON_ELECTRIC_GOLEM_KEY.equals(spellKey)) tryCastSummonElectricGolem(level, player, stack);
        else if (STATIC_SPRINGS_KEY.equals(spellKey)) tryCastStaticSprings(level, player);
    }

    /**
     * This one runs without a ServerLevel check, so it is reached on whichever side calls tryCast.
     */
    private static void tryCastStaticSprings(Level level, Player player) {
        long now = level.m_46467_();
        // An armed Static Springs blocks a recast before cooldown or mana are even checked.
        if (StaticSpringsEvents.isArmed(player)) return;
        if (!CooldownSpeed.isReadyByEnd(now,
                StaticSpringsEvents.getCooldownEnd(player),
                STATIC_SPRINGS_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, STATIC_SPRINGS_MANA_COST)) return;
        // Start runs before mana is spent. If start fails, mana has still been confirmed but is
        // not taken.
        StaticSpringsEvents.start(level, player);
        ManaEvents.useMana(player, STATIC_SPRINGS_MANA_COST);
    }

    private static void tryCastSummonElectricGolem(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        // Reads the per-spell timestamp compound; it is written back after the cast so that a
        // newly created compound is also stored.
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SUMMON_ELECTRIC_GOLEM_KEY),
                SUMMON_ELECTRIC_GOLEM_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SUMMON_ELECTRIC_GOLEM_MANA_COST)) return;
        ElectricGolemEvents.summon(serverLevel, player);
        ManaEvents.useMana(player, SUMMON_ELECTRIC_GOLEM_MANA_COST);
        // The cast tick is recorded only after a successful summon and mana spend; failed checks
        // above leave the old timestamp untouched.
        cooldowns.m_128356_(SUMMON_ELECTRIC_GOLEM_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void tryCastSummonAirGolem(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Cancel if the player already has living golems.
        if (AirGolemEvents.hasLivingGolems(serverLevel, player)) return;
        if (!CooldownSpeed.isReadyByEnd(level.m_46467_(), AirGolemEvents.getCooldownEnd(player), SUMMON_AIR_GOLEM_COOLDOWN_TICKS)) return;

        if (!ManaEvents.hasMana(player, SUMMON_AIR_GOLEM_MANA_COST)) return;

        // Unlike most spells here, mana is spent before the summon call; the cooldown end is kept
        // by AirGolemEvents, not the stack.
        ManaEvents.useMana(player, SUMMON_AIR_GOLEM_MANA_COST);
        AirGolemEvents.summon(serverLevel, player);
    }

    private static void tryCastCloudWalk(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        // No recast while the effect is active or on cooldown.
        if (CloudWalkEvents.isActive(player, now)) return;
        if (!CooldownSpeed.isReadyByEnd(now, CloudWalkEvents.getCooldownEnd(player), CLOUD_WALK_COOLDOWN_TICKS)) return;

        if (!ManaEvents.hasMana(player, CLOUD_WALK_MANA_COST)) return;

        // No tick is written to the stack, because CloudWalkEvents holds the cooldown end read
        // above.
        CloudWalkEvents.start(serverLevel, player);
        ManaEvents.useMana(player, CLOUD_WALK_MANA_COST);
    }

    private static void tryCastGodspeed(Level level, Player player, ItemStack stack) {
        // Godspeed needs a server-side player; on the client it returns without effect.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        // Godspeed and an armed Static Springs exclude each other. This branch only plays a sound
        // at the player and consumes neither mana nor cooldown.
        if (StaticSpringsEvents.isArmed(player)) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12018_, player.m_5720_(), 1.0f, 1.0f);
            return;
        }

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);

        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(GODSPEED_KEY), GODSPEED_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, GODSPEED_MANA_COST)) return;

        // The effect starts before mana is spent, and the timestamp is written only after both
        // succeed.
        GodspeedEvents.start(serverPlayer);
        ManaEvents.useMana(player, GODSPEED_MANA_COST);

        cooldowns.m_128356_(GODSPEED_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void tryCastSoftDescent(Level level, Player player, ItemStack stack) {
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);

        // Soft Descent uses the stack timestamp, so its cooldown follows the tome, not the player.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SOFT_DESCENT_KEY), SOFT_DESCENT_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SOFT_DESCENT_MANA_COST)) return;

        // Each cast only grants a short effect window.
        ModEffectStacking.grant(player, "lightning_tome_soft_descent",
                new MobEffectInstance(MobEffects.f_19591_, SOFT_DESCENT_DURATION_TICKS, 0));
        // The effect lasts SOFT_DESCENT_DURATION_TICKS, 30 ticks at amplifier 0, and goes through
        // ModEffectStacking under a fixed key, so repeated casts are merged by that helper.
        ManaEvents.useMana(player, SOFT_DESCENT_MANA_COST);

        cooldowns.m_128356_(SOFT_DESCENT_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void tryCastSummonWind(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);

        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SUMMON_WIND_KEY), SUMMON_WIND_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SUMMON_WIND_MANA_COST)) return;

        // All living entities on the 30-block beam are affected; no block ray shortens this beam.
        castSummonWind(player, serverLevel);
        ManaEvents.useMana(player, SUMMON_WIND_MANA_COST);

        cooldowns.m_128356_(SUMMON_WIND_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    // Entities hit by the beam receive a strong forward push and a short effect.
    private static void castSummonWind(Player player, ServerLevel level) {
        // The beam starts at eye height, not at the feet.
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(SUMMON_WIND_RANGE));

        List<LivingEntity> targets = getBeamTargets(player, level, start, end);
        // A fixed push of three blocks per tick along the look direction, added to each target's
        // current velocity rather than replacing it.
        Vec3 push = player.m_20154_().m_82490_(3.0);

        for (LivingEntity target : targets) {
            target.m_20256_(target.m_20184_().m_82549_(push));
            // Flags the entity so its changed velocity is sent to clients instead of being visible
            // only on the server.
            target.f_19864_ = true;
            // Each target gets a 40-tick effect at amplifier 1, merged by ModEffectStacking under
            // the levitation stacking key.
            ModEffectStacking.grant(target, "lightning_tome_summon_wind_levitation",
                new MobEffectInstance(MobEffects.f_19620_, 40, 1));
        }
    }

    private static void tryCastLightningBolt(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);

        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(LIGHTNING_BOLT_KEY), LIGHTNING_BOLT_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, LIGHTNING_BOLT_MANA_COST)) return;

        // The bolt is spawned before mana is spent, but both happen within the same call, so a
        // successful cast always pays.
        castLightningBolt(player, serverLevel);
        ManaEvents.useMana(player, LIGHTNING_BOLT_MANA_COST);

        cooldowns.m_128356_(LIGHTNING_BOLT_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    // The beam only strikes by block or entity collision and never pierces through.

    private static final Vector3f YELLOW_PARTICLE_COLOR = new Vector3f(1.0f, 1.0f, 0.0f);

    // Lightning Wake: 1 mana per stretch of 5 blocks; the last 4 waypoints get no
    // lightning strikes, so the landing spot is spared.
    private static final int LIGHTNING_WAKE_BLOCKS_PER_MANA = 5;
    /**
     * Counted in waypoints, which are one block apart, so the last four blocks of the path before
     * landing get no bolts.
     */
    private static final int LIGHTNING_WAKE_SAFE_ZONE_BLOCKS = 4;

    private static void castLightningBolt(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 fullEnd = start.m_82549_(look.m_82490_(LIGHTNING_BOLT_RANGE));

        // Block collision cuts off the portion beyond the solid surface.
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                start, fullEnd, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // OUTLINE clipping stops at a block's visible shape, and fluids never stop the ray.
        // Without a block hit the beam runs the full 30 blocks.
        Vec3 blockEnd = blockHit.m_6662_() == HitResult.Type.BLOCK ? blockHit.m_82450_() : fullEnd;

        // Entity collision also cannot exceed the blocking surface.
        Entity entityHit = getFirstBeamEntity(player, level, start, blockEnd);
        // An entity hit strikes at the entity's position; otherwise the bolt lands on the block
        // surface point, or in mid-air at full range on a miss.
        Vec3 strikePos = entityHit != null ? entityHit.m_20182_() : blockEnd;

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12089_, player.m_5720_(), 0.6f, 1.4f);

        DustParticleOptions yellow = new DustParticleOptions(YELLOW_PARTICLE_COLOR, 1.0f);
        // Particles are laid every 0.5 blocks up to the strike distance; for example, a 10-block
        // strike gives 20 dust particles.
        double length = start.m_82554_(strikePos);
        ParticleBatch particleBatch = new ParticleBatch(level);
        for (double t = 0.0; t < length; t += 0.5) {
            Vec3 pos = start.m_82549_(look.m_82490_(t));
            particleBatch.add(yellow, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // The batch collects all points first and sends them in a single step after the loop.
        particleBatch.send();

        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // Bolt creation can return null, in which case the particles and sound still play but
        // nothing strikes.
        if (bolt != null) {
            bolt.m_6027_(strikePos.f_82479_, strikePos.f_82480_, strikePos.f_82481_);
            level.m_7967_(bolt);
        }
    }

    // Returns the closest entity on the beam path. The beam end is already clipped
    // by block collision, so the check does not pass through walls.
    private static Entity getFirstBeamEntity(Player player, Level level, Vec3 start, Vec3 end) {
        // The box spans the whole beam, padded by 1 block, or by 3 while False God is active, to
        // gather candidates cheaply before the exact segment test.
        AABB searchBox = new AABB(start, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        Entity closest = null;
        double closestDistSq = Double.MAX_VALUE;

        // Any entity except the caster counts here, including non-living ones, because the
        // predicate accepts everything.
        for (Entity entity : level.m_6249_(player, searchBox, e -> true)) {
            // An entity is on the beam when its bounding box, grown by 0.3 on every side,
            // intersects the start-to-end segment.
            if (entity.m_20191_().m_82400_(0.3).m_82371_(start, end).isEmpty()) continue;
            // Distance is measured from the beam start, so the first entity along the beam wins,
            // not the one closest to the line.
            double distSq = entity.m_20275_(start.f_82479_, start.f_82480_, start.f_82481_);
            if (distSq < closestDistSq) {
                closestDistSq = distSq;
                closest = entity;
            }
        }
        if (closest == null && PerfectLieState.isGuaranteedThisCast()) {
            // Only when nothing was hit and Perfect Lie guarantees this cast is a fallback picked,
            // limited to the beam's clipped length.
            closest = PerfectLieState.fallbackTarget(player, level, start.m_82554_(end));
        }
        return closest;
    }

    private static void tryCastLightningWake(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);

        // Cooldown length set by the previous cast; 0 when none is stored.
        int storedCooldown = stack.m_41784_().m_128451_(LIGHTNING_WAKE_COOLDOWN_TAG);
        // A stored duration of 0, meaning never cast or cooldowns reset, makes the spell ready
        // immediately.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(LIGHTNING_WAKE_KEY), storedCooldown)) return;

        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // Fluids are ignored by the ray trace.
        Vec3 fullEnd = eye.m_82549_(look.m_82490_(LIGHTNING_WAKE_RANGE));
        // COLLIDER clipping uses collision shapes, so blocks that have an outline but no
        // collision, which would stop the other beams, are passed through.
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                eye, fullEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

        // Missing every block within 1000 blocks cancels the teleport without any cost.
        if (blockHit.m_6662_() != HitResult.Type.BLOCK) return;

        // The path is measured from the feet, while the ray was cast from the eyes, so the travel
        // distance is feet-to-hit-point.
        Vec3 start = player.m_20182_();
        Vec3 target = blockHit.m_82450_();
        Vec3 path = target.m_82546_(start);
        double distance = path.m_82553_();

        // One waypoint per whole block. A target less than one block away gives zero steps and
        // cancels the cast.
        int totalSteps = (int) Math.floor(distance);
        if (totalSteps <= 0) return;

        // Unit direction; dividing is safe because distance is at least 1 here.
        Vec3 dir = path.m_82490_(1.0 / distance);

        // Collect waypoints while consuming 1 mana for every stretch of blocksPerMana blocks.
        List<Vec3> waypoints = new ArrayList<>();
        Vec3 landedAt = start;
        int manaSpent = 0;
        // Cursed steel doubles the distance each mana point covers, from 5 to 10 blocks.
        int blocksPerMana = CursedSteelState.isActiveFor(player)
                ? 10
                : LIGHTNING_WAKE_BLOCKS_PER_MANA;

        for (int i = 1; i <= totalSteps; i++) {
            // Mana is charged at steps 1, 6, 11 and so on, one point at the start of each stretch.
            // With 12 steps and 5 blocks per mana that is 3 points.
            boolean startsNewStretch = (i - 1) % blocksPerMana == 0;
            if (startsNewStretch) {
                // Running out of mana ends the path early, so the player lands at the last paid
                // waypoint instead of the target. Since step 1 always needs mana, a caster with
                // none gets no waypoints.
                if (!ManaEvents.hasMana(player, 1)) break;
                ManaEvents.useMana(player, 1);
                manaSpent++;
            }

            // The final step snaps exactly onto the hit point, so a fractional remainder such as
            // 12.7 blocks is still covered.
            landedAt = (i == totalSteps) ? target : start.m_82549_(dir.m_82490_(i));
            waypoints.add(landedAt);
        }

        // Reached only when not even the first block could be paid for; no teleport and no
        // cooldown are set.
        if (waypoints.isEmpty()) return;

        // The teleport happens before the bolts spawn. The last waypoints are spared so that the
        // landing spot is not struck.
        player.m_6021_(landedAt.f_82479_, landedAt.f_82480_, landedAt.f_82481_);
        // Clears the fall damage built up before the jump, so landing after the teleport does not
        // count the earlier fall.
        player.m_183634_();

        // Spawn bolts for waypoints except the last safe-zone waypoints.
        int strikeCount = Math.max(0, waypoints.size() - LIGHTNING_WAKE_SAFE_ZONE_BLOCKS);
        for (int i = 0; i < strikeCount; i++) {
            strikeLightningWakeBolt(serverLevel, waypoints.get(i));
        }

        // 60 seconds for one mana spent, 5 seconds less for each additional mana.
        int cooldownTicks = Math.max(0, 60 - 5 * (manaSpent - 1)) * 20;
        // Example: 3 mana gives max(0, 60 - 10) * 20 = 1000 ticks, and 1 mana gives 1200. From 13
        // mana on the result reaches 0, which makes the next cast ready at once.
        cooldowns.m_128356_(LIGHTNING_WAKE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        // The duration is stored next to the timestamp, and both the readiness check above and
        // getSpellCooldownRemainingTicks read it back.
        stack.m_41784_().m_128405_(LIGHTNING_WAKE_COOLDOWN_TAG, cooldownTicks);
    }

    private static void strikeLightningWakeBolt(ServerLevel level, Vec3 pos) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) return;
        bolt.m_6027_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        level.m_7967_(bolt);
        // Each struck block position is handed to LightningWakeEvents for fire watching after the
        // bolt is added.
        LightningWakeEvents.watchForFire(level, BlockPos.m_274446_(pos));
    }

    private static void tryCastElectroForce(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        // No recast while the effect is active or on cooldown.
        if (ElectroForceEvents.isActive(player, now)) return;
        if (!CooldownSpeed.isReadyByEnd(now, ElectroForceEvents.getCooldownEnd(player), ELECTRO_FORCE_COOLDOWN_TICKS)) return;

        if (!ManaEvents.hasMana(player, ELECTRO_FORCE_MANA_COST)) return;

        // Cooldown end is tracked by ElectroForceEvents, so nothing is written to the tome's NBT.
        ElectroForceEvents.start(serverLevel, player);
        ManaEvents.useMana(player, ELECTRO_FORCE_MANA_COST);
    }

    private static void tryCastElectricCable(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);

        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(ELECTRIC_CABLE_KEY), ELECTRIC_CABLE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, ELECTRIC_CABLE_MANA_COST)) return;

        // The beam always fires once the checks pass, even if it hits nothing, so mana and
        // cooldown are spent on a miss too.
        castElectricCable(player, serverLevel);
        ManaEvents.useMana(player, ELECTRIC_CABLE_MANA_COST);

        cooldowns.m_128356_(ELECTRIC_CABLE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    // The beam stops at the first block and does not pass through walls. Living entities along the beam
    // take 7 half-hearts and receive 1.75-second freeze timers. The block the beam ends on is powered.
    private static void castElectricCable(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12089_, player.m_5720_(), 0.6f, 1.4f);

        Vec3 fullEnd = start.m_82549_(look.m_82490_(ELECTRIC_CABLE_RANGE));

        // Shoot a block ray to compute the beam end and stop at the first surface.
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                start, fullEnd, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // Without a block hit the beam extends the full 50 blocks and no block is powered.
        Vec3 beamEnd = blockHit.m_6662_() == HitResult.Type.BLOCK
                ? blockHit.m_82450_()
                : fullEnd;

        // Uses the library's built-in redstone dust colour, unlike the custom yellow of Lightning
        // Bolt.
        DustParticleOptions dust = new DustParticleOptions(DustParticleOptions.f_175788_, 1.0f);
        double length = start.m_82554_(beamEnd);
        ParticleBatch particleBatch = new ParticleBatch(level);
        for (double t = 0.0; t < length; t += 0.5) {
            Vec3 pos = start.m_82549_(look.m_82490_(t));
            particleBatch.add(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        particleBatch.send();

        // Every living entity on the clipped beam is hit, not just the first. Damage is 7 times
        // the global spell multiplier, followed by a 35-tick freeze.
        for (LivingEntity target : getBeamTargets(player, level, start, beamEnd)) {
            target.m_6469_(ModDamageSources.spellSource(level, player), ELECTRIC_CABLE_DAMAGE * ModDamageSources.damageMultiplier());
            ElectricCableEvents.freeze(target, ELECTRIC_CABLE_FREEZE_TICKS);
        }

        // Power the block the beam ends on.
        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            // Powering runs only on a real block hit, and the target may be shifted one block up
            // by resolvePowerTarget.
            ElectricCableEvents.powerBlock(level, resolvePowerTarget(level, blockHit));
        }
    }

    // If the beam hits the top face of a block that has the checked block sitting on it,
    // returns that block above. Otherwise it returns the block hit by the beam.
    private static BlockPos resolvePowerTarget(ServerLevel level, BlockHitResult blockHit) {
        BlockPos hitPos = blockHit.m_82425_();
        // Only a hit on the top face can move the target; hits on side or bottom faces always
        // power the struck block.
        if (blockHit.m_82434_() == Direction.UP) {
            BlockPos above = hitPos.m_7494_();
            // The block above is chosen only when it is the one block type this check names; any
            // other block above leaves the struck block as the target.
            if (level.m_8055_(above).m_60713_(Blocks.f_50088_)) return above;
        }
        return hitPos;
    }

    // Treat all living targets touched by the beam AABB as hits.
    private static List<LivingEntity> getBeamTargets(Player player, Level level, Vec3 start, Vec3 end) {
        // Same padded search box as the single-target helpers, including the wider 3-block margin
        // while False God is active.
        AABB searchBox = new AABB(start, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        List<LivingEntity> hit = new ArrayList<>();

        // Unlike getFirstBeamEntity, only living entities are gathered, and every one on the
        // segment is returned in the order the level lists them.
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, searchBox)) {
            if (entity == player) continue;
            if (entity.m_20191_().m_82400_(0.3).m_82371_(start, end).isEmpty()) continue;
            hit.add(entity);
        }
        // Perfect Lie: guaranteed damage target if nothing was hit.
        if (hit.isEmpty() && PerfectLieState.isGuaranteedThisCast()) {
            LivingEntity fallback = PerfectLieState.fallbackTarget(player, level, start.m_82554_(end));
            if (fallback != null) hit.add(fallback);
        }
        return hit;
    }

    private static void tryCastChainLightning(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);

        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(CHAIN_LIGHTNING_KEY), CHAIN_LIGHTNING_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, CHAIN_LIGHTNING_MANA_COST)) return;

        // The cast runs even when nothing is targeted, so a full miss still spends mana and starts
        // the cooldown.
        castChainLightning(player, serverLevel);
        ManaEvents.useMana(player, CHAIN_LIGHTNING_MANA_COST);

        cooldowns.m_128356_(CHAIN_LIGHTNING_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void castChainLightning(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();

        // First target: a living entity on the beam, otherwise a redstone component hit by the beam.
        LivingEntity first = getFirstBeamTarget(player, level, CHAIN_LIGHTNING_RANGE);
        BlockPos firstBlock = first == null
                ? getFirstBeamRedstoneComponent(player, level, CHAIN_LIGHTNING_RANGE)
                : null;

        // Beam end: entity position, redstone-block position, or maximum-range miss position.
        Vec3 beamEnd;
        if (first != null) {
            // Entity targets are aimed at eye height, which matches the eye-to-eye beams drawn by
            // bounceChain.
            beamEnd = first.m_146892_();
        } else if (firstBlock != null) {
            // Block targets are aimed at the block's centre.
            beamEnd = Vec3.m_82512_(firstBlock);
        } else {
            beamEnd = start.m_82549_(player.m_20154_().m_82490_(CHAIN_LIGHTNING_RANGE));
        }

        spawnChainBeam(level, start, beamEnd);

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12089_, player.m_5720_(), 0.6f, 1.4f);

        if (first != null) {
            // The first target is damaged now; ChainLightningEvents continues the chain.
            Set<LivingEntity> hit = new LinkedHashSet<>();
            // The first entity enters the set with size 1, so it takes 1 base damage before
            // ChainLightningEvents takes over the bounces.
            damageChainTarget(level, player, first, hit);
            ChainLightningEvents.start(level, player, first, hit);
        } else if (firstBlock != null) {
            // The first redstone block is zapped now; ChainLightningEvents continues the chain.
            Set<BlockPos> hitBlocks = new LinkedHashSet<>();
            // The first block is marked as hit before the chain starts, so the block search never
            // bounces back to it.
            hitBlocks.add(firstBlock);
            ChainLightningEvents.zapRedstone(level, firstBlock);
            ChainLightningEvents.startBlockChain(level, firstBlock, hitBlocks);
        }
    }

    // One bounce: spawn a visual beam, then damage every target on the beam path.
    // damageChainTarget also adds those targets to hit.
    static void bounceChain(ServerLevel level, Player player, LivingEntity from, LivingEntity to, Set<LivingEntity> hit) {
        // Bounces run eye to eye, so anything standing between the two entities is also grazed.
        Vec3 start = from.m_146892_();
        Vec3 end = to.m_146892_();

        spawnChainBeam(level, start, end);

        // Every living entity on the segment is damaged, not only to, and each new one joins hit
        // and raises the damage for later hits.
        for (LivingEntity grazed : getBeamTargets(player, level, start, end)) {
            damageChainTarget(level, player, grazed, hit);
        }
    }

    // Chain Lightning redstone targeting

    // Ray traces blocks and returns the hit position (resolved by resolvePowerTarget)
    // if it holds a redstone component, otherwise null.
    private static BlockPos getFirstBeamRedstoneComponent(Player player, ServerLevel level, double range) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(range));
        // Uses the same OUTLINE clipping as the other beams, so fluids are ignored and any outline
        // stops the ray.
        BlockHitResult hit = level.m_45547_(new ClipContext(
                start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) return null;
        // A top-face hit under the block type checked in resolvePowerTarget resolves to that
        // block, which is then tested as a component.
        BlockPos pos = resolvePowerTarget(level, hit);
        return isRedstoneComponent(level.m_8055_(pos)) ? pos : null;
    }

    // Visual beam plus block zap.
    static void bounceRedstoneChain(ServerLevel level, BlockPos from, BlockPos to) {
        // Draws the beam between block centres, then zaps only the destination; the source was
        // already zapped by the previous step.
        spawnChainBeam(level, Vec3.m_82512_(from), Vec3.m_82512_(to));
        ChainLightningEvents.zapRedstone(level, to);
    }

    // Closest unhit redstone component inside the bounce radius. Find closest by squared distance without sqrt.
    static BlockPos findClosestUnhitRedstoneInRange(ServerLevel level, BlockPos from, Set<BlockPos> hit, double radius) {
        // Scans a cube of side 2r + 1. For radius 7 that is 15 x 15 x 15 = 3375 positions,
        // filtered to the sphere by the squared-distance test.
        int r = (int) Math.ceil(radius);
        BlockPos closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(from.m_7918_(-r, -r, -r), from.m_7918_(r, r, r))) {
            if (hit.contains(pos)) continue;
            double distSq = from.m_123331_(pos);
            // Compares squared distances; for radius 7 that is 49. Positions no closer than the
            // current best are skipped before the more costly block-state test.
            if (distSq > radius * radius || distSq >= closestDistSq) continue;
            if (isRedstoneComponent(level.m_8055_(pos))) {
                closestDistSq = distSq;
                // The kept position is taken from the iterated one through the same call used
                // elsewhere in the library; the result is null when no unhit component is in
                // range.
                closest = pos.m_7949_();
            }
        }
        return closest;
    }

    // Pistons, or any block that RedstonePowerUtil can force-power.
    public static boolean isRedstoneComponent(BlockState state) {
        // A zero-power probe serves as a test of whether the block can be force-powered; a
        // non-null result counts as a component.
        return PistonForceUtil.isPiston(state) || RedstonePowerUtil.tryForcePowered(state, 0) != null;
    }

    private static void damageChainTarget(ServerLevel level, Player player, LivingEntity target,
                                          Set<LivingEntity> hit) {
        // The set is a LinkedHashSet, so hit order is kept. Re-adding an entity already in it
        // leaves the size unchanged, so that hit takes the current step's damage without advancing
        // the chain.
        hit.add(target);
        // Damage doubles with each hit: 1, 2, 4, ... capped at CHAIN_LIGHTNING_MAX_DAMAGE.
        // The shift is limited to 30.
        int step = Math.min(hit.size() - 1, 30);
        // Example: the 4th distinct entity gives step 3 and 8 base damage. From the 8th on, 1 << 7
        // = 128 reaches the cap. The long shift is converted to float by the min call.
        float damage = Math.min(CHAIN_LIGHTNING_MAX_DAMAGE, 1L << step);
        // The global damage multiplier is applied after the cap, so the final value can exceed
        // 128.
        target.m_6469_(ModDamageSources.spellSource(level, player), damage * ModDamageSources.damageMultiplier());
    }

    // Closest living entity within radius of from that is not the player, not from itself and not yet hit.
    static LivingEntity findClosestUnhitInRange(Level level, Player player, LivingEntity from,
                                                Set<LivingEntity> hit, double radius) {
        // The box grows from the source's bounding box, so its corners reach beyond radius; the
        // squared-distance check below cuts it back to a sphere.
        AABB searchBox = from.m_20191_().m_82400_(radius);
        LivingEntity closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, searchBox)) {
            if (entity == player || entity == from || hit.contains(entity)) continue;
            // Distance is measured between entity positions, so for radius 7 only targets within 7
            // blocks, 49 squared, are accepted.
            double distSq = entity.m_20280_(from);
            if (distSq <= radius * radius && distSq < closestDistSq) {
                closestDistSq = distSq;
                closest = entity;
            }
        }
        return closest;
    }

    private static void spawnChainBeam(ServerLevel level, Vec3 start, Vec3 end) {
        double length = start.m_82554_(end);
        // Skips beams of near-zero length, which also keeps the normalisation below from dividing
        // by zero.
        if (length < 1.0E-4) return;

        DustParticleOptions dust = new DustParticleOptions(DustParticleOptions.f_175788_, 1.0f);
        Vec3 dir = end.m_82546_(start).m_82490_(1.0 / length);
        ParticleBatch particleBatch = new ParticleBatch(level);
        // One particle every 0.5 blocks; a 7-block bounce draws 14 particles.
        for (double t = 0.0; t < length; t += 0.5) {
            Vec3 pos = start.m_82549_(dir.m_82490_(t));
            particleBatch.add(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        particleBatch.send();
    }

    private static void tryCastStaticShock(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        // No recast while the effect is active or on cooldown.
        if (StaticShockEvents.isActive(player, now)) return;
        if (!CooldownSpeed.isReadyByEnd(now, StaticShockEvents.getCooldownEnd(player), STATIC_SHOCK_COOLDOWN_TICKS)) return;

        if (!ManaEvents.hasMana(player, STATIC_SHOCK_MANA_COST)) return;

        StaticShockEvents.start(serverLevel, player);
        ManaEvents.useMana(player, STATIC_SHOCK_MANA_COST);
    }

    private static void tryCastRoyalAscent(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Do not re-cast while flying.
        if (RoyalAscentEvents.isFlying(player)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);

        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(ROYAL_ASCENT_KEY), ROYAL_ASCENT_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, ROYAL_ASCENT_MANA_COST)) return;

        // The flight starts first; mana and the stack timestamp are then updated within the same
        // call.
        RoyalAscentEvents.start(serverLevel, player);
        ManaEvents.useMana(player, ROYAL_ASCENT_MANA_COST);

        cooldowns.m_128356_(ROYAL_ASCENT_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void tryCastThunderhead(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);

        // Thunderhead keeps its timestamp on the stack, so another tome has its own cooldown.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(THUNDERHEAD_KEY), THUNDERHEAD_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, THUNDERHEAD_MANA_COST)) return;

        ThunderheadEvents.start(serverLevel, player);
        ManaEvents.useMana(player, THUNDERHEAD_MANA_COST);

        cooldowns.m_128356_(THUNDERHEAD_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void tryCastTripleStrike(Level level, Player player, ItemStack stack) {
        // The target is found before cooldown or mana are checked. With nothing in range, the cast
        // ends without cost or cooldown.
        LivingEntity target = getFirstBeamTarget(player, level, TRIPLE_STRIKE_RANGE);
        if (target == null) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);

        // Unlike the other server-only spells there is no ServerLevel check, so this path also
        // runs on whichever side calls tryCast.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(TRIPLE_STRIKE_KEY), TRIPLE_STRIKE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, TRIPLE_STRIKE_MANA_COST)) return;

        // The target is fixed by the search before the checks, so the bolts land around it even
        // though its position is read only now.
        castTripleStrike(target, level, player);
        ManaEvents.useMana(player, TRIPLE_STRIKE_MANA_COST);

        cooldowns.m_128356_(TRIPLE_STRIKE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void castTripleStrike(LivingEntity target, Level level, Player player) {
        for (int i = 0; i < 3; i++) {
            // Each offset is (random - 0.5) * 4, which scatters the three bolts within 2 blocks of
            // the target on x and z; y stays at the target's feet.
            double rx = (player.m_217043_().m_188500_() - 0.5) * 4.0;
            double rz = (player.m_217043_().m_188500_() - 0.5) * 4.0;
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            // A null bolt skips only that strike; the other two still fall.
            if (bolt != null) {
                bolt.m_6027_(target.m_20185_() + rx, target.m_20186_(), target.m_20189_() + rz);
                level.m_7967_(bolt);
            }
        }
    }

    private static LivingEntity getFirstBeamTarget(Player player, Level level, double range) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        // No block ray clips this beam, so entities behind walls within range can be chosen.
        Vec3 end = start.m_82549_(look.m_82490_(range));

        // Use an AABB to check all entities quickly, then exact raycast those candidates.
        AABB searchBox = new AABB(start, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        LivingEntity closest = null;
        double closestDistSq = Double.MAX_VALUE;

        for (LivingEntity entity : level.m_45976_(LivingEntity.class, searchBox)) {
            if (entity == player) continue;
            // Same exact test as the other beam helpers: the bounding box grows by 0.3, then is
            // checked against the segment.
            if (entity.m_20191_().m_82400_(0.3).m_82371_(start, end).isEmpty()) continue;
            // Nearest to the caster's eyes wins, so the first entity along the beam is chosen.
            double distSq = entity.m_20275_(start.f_82479_, start.f_82480_, start.f_82481_);
            if (distSq < closestDistSq) {
                closestDistSq = distSq;
                closest = entity;
            }
        }
        // Perfect Lie: guaranteed target if nothing was hit.
        if (closest == null && PerfectLieState.isGuaranteedThisCast()) {
            // The Perfect Lie fallback gets the full range as its distance, because this beam is
            // never shortened by blocks.
            closest = PerfectLieState.fallbackTarget(player, level, range);
        }
        return closest;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // The element restriction line is always shown first, even on an empty tome.
        tooltip.add(Component.m_237115_("item.goldswands.lightning_tome.element_restriction")
            .m_130940_(ChatFormatting.GOLD));

        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.lightning_tome.empty")
                .m_130940_(ChatFormatting.GOLD));
        } else {
            // The selected index is not range-checked here; an out-of-range value just leaves no
            // line highlighted.
            int selected = getSelectedSpellIndex(stack);
            tooltip.add(Component.m_237115_("item.goldswands.lightning_tome.spells_header")
                .m_130940_(ChatFormatting.GOLD));

            for (int i = 0; i < learned.size(); i++) {
                String key = learned.get(i);
                // Blank spells resolve to their own name; other keys to the registered item's name.
                Component blank = BlankSpellUtil.resolveName(key);
                Component name;
                if (blank != null) {
                    name = blank;
                } else {
                    // An unparseable key gives null and falls through to showing the raw key text.
                    ResourceLocation rl = ResourceLocation.m_135820_(key);
                    Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                    name = item != null ? item.m_41466_() : Component.m_237113_(key);
                }
                ChatFormatting fmt = i == selected ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
                // The selected spell gets a "» " marker in yellow; the others get two spaces in
                // grey, so the names line up.
                tooltip.add((i == selected ? Component.m_237113_("» ").m_7220_(name) : Component.m_237113_("  ").m_7220_(name))
                    .m_130940_(fmt));
            }
        }
    }
}
