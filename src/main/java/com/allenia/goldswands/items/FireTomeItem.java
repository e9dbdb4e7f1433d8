/*
 * Implements the fire tome, an item that keeps its learned spell ids, a selected index and
 * per-spell cast stamps in the stack's own data. A cast enters through tryCast, which brackets the
 * work with the effect-stacking and CastHooks frame. It resolves the selected key and hands keys
 * foreign to this element to ElementalForeignSpells. The remaining keys go to a tryCastX method,
 * which checks the server side, cooldown and mana, then casts, spends mana and writes a stamp.
 * Beam, impact and fire helpers are shared between spells, some at package level, and the tooltip
 * renders the learned list with the selection marked.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.entity.FireGolemEvents;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CastHooks;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.FalseGodState;
import com.allenia.goldswands.spells.MagmaKingEvents;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.PerfectLieState;
import com.allenia.goldswands.spells.SmokescreenEvents;
import com.allenia.goldswands.spells.SpellGriefing;
import com.allenia.goldswands.spells.TotemPopTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The item holds no spell state in fields: every spell method is static and reads or writes the
 * ItemStack passed in, so two tomes never share learned spells or cooldowns.
 */
public class FireTomeItem extends Item {

    // NBT keys
    private static final String TAG_SPELLS    = "LearnedSpells";
    private static final String TAG_SELECTED  = "SelectedSpell";
    private static final String TAG_COOLDOWNS = "SpellCooldowns";

    /**
     * Spell keys are compared by exact string equality with entries written by withSpellAdded,
     * which stores the spell item's registry key as a string, so each constant must match that
     * key's text.
     */
    public static final String FIRE_BOLT_KEY   = "goldswands:fire_bolt";
    public static final String FLAME_IMMUNITY_KEY = "goldswands:flame_immunity";
    public static final String FLAMETHROWER_KEY   = "goldswands:flamethrower";
    public static final String SHRAPNEL_KEY       = "goldswands:shrapnel";
    public static final String LAVA_SKIN_KEY      = "goldswands:lava_skin";
    public static final String SMELT_SHOT_KEY     = "goldswands:smelt_shot";
    public static final String BOMB_KEY           = "goldswands:bomb";
    public static final String CORRUPTION_KEY  = "goldswands:corruption";
    public static final String DIMENSIONAL_RELOCATION_KEY = "goldswands:dimensional_relocation";
    public static final String DIMENSIONAL_DOORWAY_KEY    = "goldswands:dimensional_doorway";
    public static final String SUMMON_FIRE_GOLEM_KEY = "goldswands:summon_fire_golem";
    public static final String SELF_PROPULSION_KEY   = "goldswands:self_propulsion";
    public static final String SECOND_SUN_KEY  = "goldswands:second_sun";
    public static final String LAVA_RAIN_KEY   = "goldswands:lava_rain";
    public static final String MAGMA_KING_KEY  = "goldswands:magma_king";
    public static final String SMOKESCREEN_KEY = "goldswands:smokescreen";
    /**
     * Mana costs are in mana units and cooldowns are in ticks at twenty per second, so 1200 is one
     * minute. Magma King, Flame Immunity and Summon Fire Golem cooldowns are passed to their event
     * classes rather than stamped on the tome.
     */
    private static final int   MAGMA_KING_MANA_COST = 35;
    private static final int   MAGMA_KING_COOLDOWN_TICKS = 1200;
    private static final int   SMOKESCREEN_MANA_COST = 25;
    private static final int   SMOKESCREEN_COOLDOWN_TICKS = 1600;
    private static final int   FIRE_BOLT_MANA_COST = 3;
    private static final int   FIRE_BOLT_COOLDOWN_TICKS = 80; // 4s
    /**
     * Ranges are in blocks, measured from the caster's eye along the look vector.
     */
    private static final double FIRE_BOLT_RANGE = 30.0;
    private static final int   FLAME_IMMUNITY_MANA_COST = 7;
    private static final int   FLAME_IMMUNITY_COOLDOWN_TICKS = 3600; // 3 min
    private static final int   FLAMETHROWER_MANA_COST = 10;
    private static final int   FLAMETHROWER_COOLDOWN_TICKS = 600; // 30s
    private static final int   SHRAPNEL_MANA_COST = 7;
    private static final int   SHRAPNEL_COOLDOWN_TICKS = 300; // 15s
    private static final double SHRAPNEL_RANGE = 30.0;
    /**
     * The shrapnel radius drives the particle spread, the furnace fuelling area, the random fire
     * area and the burning test, so changing it moves all four together.
     */
    private static final double SHRAPNEL_AOE_RADIUS = 3.0;
    private static final int   SHRAPNEL_IGNITE_SECONDS = 8;
    private static final int   LAVA_SKIN_MANA_COST = 11;
    private static final int   LAVA_SKIN_COOLDOWN_TICKS = 900;  // 45s
    private static final int   LAVA_SKIN_DURATION_TICKS = 600;  // 30s
    private static final int   SMELT_SHOT_MANA_COST = 2;
    private static final int   SMELT_SHOT_COOLDOWN_TICKS = 20; // 1s
    private static final double SMELT_SHOT_RANGE = 7.0;
    private static final int   BOMB_MANA_COST = 7;
    private static final int   BOMB_COOLDOWN_TICKS = 180; // 9s
    private static final double BOMB_RANGE = 30.0;
    private static final float  BOMB_EXPLOSION_RADIUS = 2.0F;
    private static final int   CORRUPTION_MANA_COST = 20;
    private static final int   CORRUPTION_COOLDOWN_TICKS = 3600; // 3 min
    private static final int   DIMENSIONAL_RELOCATION_MANA_COST = 6;
    private static final int   DIMENSIONAL_RELOCATION_COOLDOWN_TICKS = 2400; // 2 min
    private static final int   DIMENSIONAL_DOORWAY_MANA_COST = 15;
    private static final int   DIMENSIONAL_DOORWAY_COOLDOWN_TICKS = 1200; // 1 min
    private static final int   SUMMON_FIRE_GOLEM_MANA_COST = 15;
    private static final int   SUMMON_FIRE_GOLEM_COOLDOWN_TICKS = 1200; // 60s
    private static final int   SELF_PROPULSION_MANA_COST = 2;
    private static final int   SELF_PROPULSION_COOLDOWN_TICKS = 10; // 0.5s
    /**
     * This speed scales the look vector to become the caster's new velocity in a single step.
     */
    private static final double SELF_PROPULSION_LAUNCH_SPEED = 2.6;
    private static final float  SELF_PROPULSION_DAMAGE = 2.0F;
    private static final double SELF_PROPULSION_BLAST_RADIUS = 1.0;
    private static final int   SECOND_SUN_MANA_COST = 70;
    private static final int   SECOND_SUN_COOLDOWN_TICKS = 6000; // 5 min
    private static final int   LAVA_RAIN_MANA_COST = 30;
    private static final int   LAVA_RAIN_COOLDOWN_TICKS = 600; // 30s

    public FireTomeItem() {
        super(new Item.Properties().m_41487_(1));
    }

    // --- NBT helpers ---

    public static List<String> getLearnedSpells(ItemStack stack) {
        // A fresh list is built on every call, so callers may edit it without touching the stack;
        // a stack without stored data yields an empty list.
        List<String> result = new ArrayList<>();
        if (!stack.m_41782_()) return result;
        // Entries are read by position, so their order is the learn order and the order the
        // selected index counts through.
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    public static boolean hasLearned(ItemStack stack, Item spell) {
        // Learned state is tested by the registry key string of the spell item, the same form
        // withSpellAdded writes.
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(stack).contains(key);
    }

    public static int getSelectedSpellIndex(ItemStack stack) {
        // A stack without stored data reports index 0, the first spell; the value is not
        // range-checked here, and getSelectedSpellKey does that.
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        // The tome passed in is left untouched and the changed copy is returned. The key is
        // appended without a check for an existing entry, so adding the same spell twice lists it
        // twice.
        ItemStack copy = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, Tag.TAG_STRING);
        list.add(StringTag.m_129297_(key));
        // The list is put back explicitly so the new entry is stored even when the list read above
        // did not exist on the copy yet.
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    public static int getManaCost(String spellKey) {
        // Unmatched keys fall through to ElementalForeignSpells with the FIRE element, which
        // answers for spells from other elements that this tome can hold.
        return switch (spellKey) {
            case FIRE_BOLT_KEY  -> FIRE_BOLT_MANA_COST;
            case FLAME_IMMUNITY_KEY -> FLAME_IMMUNITY_MANA_COST;
            case FLAMETHROWER_KEY -> FLAMETHROWER_MANA_COST;
            case SHRAPNEL_KEY -> SHRAPNEL_MANA_COST;
            case LAVA_SKIN_KEY -> LAVA_SKIN_MANA_COST;
            case SMELT_SHOT_KEY -> SMELT_SHOT_MANA_COST;
            case BOMB_KEY -> BOMB_MANA_COST;
            case CORRUPTION_KEY -> CORRUPTION_MANA_COST;
            case DIMENSIONAL_RELOCATION_KEY -> DIMENSIONAL_RELOCATION_MANA_COST;
            case DIMENSIONAL_DOORWAY_KEY -> DIMENSIONAL_DOORWAY_MANA_COST;
            case SUMMON_FIRE_GOLEM_KEY -> SUMMON_FIRE_GOLEM_MANA_COST;
            case SELF_PROPULSION_KEY -> SELF_PROPULSION_MANA_COST;
            case SECOND_SUN_KEY -> SECOND_SUN_MANA_COST;
            case LAVA_RAIN_KEY -> LAVA_RAIN_MANA_COST;
            case MAGMA_KING_KEY -> MAGMA_KING_MANA_COST;
            case SMOKESCREEN_KEY -> SMOKESCREEN_MANA_COST;
            default -> ElementalForeignSpells.manaCostFor(ForeignSpellRegistry.Element.FIRE, spellKey);
        };
    }

    public static int getSpellCooldown(String spellKey) {
        // Mirrors getManaCost: each native key maps to its own constant, and every other key
        // defers to ElementalForeignSpells for the FIRE element.
        return switch (spellKey) {
            case FIRE_BOLT_KEY -> FIRE_BOLT_COOLDOWN_TICKS;
            case FLAME_IMMUNITY_KEY -> FLAME_IMMUNITY_COOLDOWN_TICKS;
            case FLAMETHROWER_KEY -> FLAMETHROWER_COOLDOWN_TICKS;
            case SHRAPNEL_KEY -> SHRAPNEL_COOLDOWN_TICKS;
            case LAVA_SKIN_KEY -> LAVA_SKIN_COOLDOWN_TICKS;
            case SMELT_SHOT_KEY -> SMELT_SHOT_COOLDOWN_TICKS;
            case BOMB_KEY -> BOMB_COOLDOWN_TICKS;
            case CORRUPTION_KEY -> CORRUPTION_COOLDOWN_TICKS;
            case DIMENSIONAL_RELOCATION_KEY -> DIMENSIONAL_RELOCATION_COOLDOWN_TICKS;
            case DIMENSIONAL_DOORWAY_KEY -> DIMENSIONAL_DOORWAY_COOLDOWN_TICKS;
            case SUMMON_FIRE_GOLEM_KEY -> SUMMON_FIRE_GOLEM_COOLDOWN_TICKS;
            case SELF_PROPULSION_KEY -> SELF_PROPULSION_COOLDOWN_TICKS;
            case SECOND_SUN_KEY -> SECOND_SUN_COOLDOWN_TICKS;
            case LAVA_RAIN_KEY -> LAVA_RAIN_COOLDOWN_TICKS;
            case MAGMA_KING_KEY -> MAGMA_KING_COOLDOWN_TICKS;
            case SMOKESCREEN_KEY -> SMOKESCREEN_COOLDOWN_TICKS;
            default -> ElementalForeignSpells.cooldownFor(ForeignSpellRegistry.Element.FIRE, spellKey);
        };
    }

    /** Ticks remaining before the player can cast the spell again (0 = ready). */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        // Foreign spells keep their stamps apart from TAG_COOLDOWNS, so their remaining time is
        // answered by ElementalForeignSpells before any tome data is read.
        if (ElementalForeignSpells.isForeign(ForeignSpellRegistry.Element.FIRE, spellKey))
            return ElementalForeignSpells.cooldownRemaining(stack, spellKey, now);
        // A stack with no stored data has never stamped anything, so every native spell is ready.
        if (!stack.m_41782_()) return 0;
        int cooldown = getSpellCooldown(spellKey);
        // These three spells keep their cooldowns in their event classes, so this method reports 0
        // for them even while those classes still hold them back.
        if (cooldown <= 0 || FLAME_IMMUNITY_KEY.equals(spellKey)
                || SUMMON_FIRE_GOLEM_KEY.equals(spellKey)
                || MAGMA_KING_KEY.equals(spellKey)) {
            return 0L;
        }
        // The stored stamp and base cooldown go to CooldownSpeed, which returns the ticks left at
        // time now.
        CompoundTag cdTag = stack.m_41783_().m_128469_(TAG_COOLDOWNS);
        long lastUse = cdTag.m_128454_(spellKey);
        return CooldownSpeed.remainingTicks(now, lastUse, cooldown);
    }

    /** Drops every saved cast stamp so all Fire tome spells come up ready immediately. */
    public static void resetCooldowns(ItemStack stack) {
        // Shadow cooldowns are reset through ForeignSpellRegistry first, then the TAG_COOLDOWNS
        // compound is removed whole. Cooldowns kept by MagmaKingEvents, FlameImmunityEvents and
        // FireGolemEvents are not touched here.
        if (stack.m_41782_()) ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
        if (!stack.m_41782_()) return;
        if (stack.m_41783_().m_128441_(TAG_COOLDOWNS)) stack.m_41783_().m_128473_(TAG_COOLDOWNS);
    }

    // --- Use ---

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Using the item just hands the held stack back and casts nothing; spells only fire
        // through tryCast.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Nullable
    private static String getSelectedSpellKey(ItemStack stack) {
        List<String> learned = getLearnedSpells(stack);
        int idx = getSelectedSpellIndex(stack);
        // Returns null when nothing is learned or the stored index is out of range; for example,
        // index 3 with three learned spells gives null and the cast ends silently.
        return (learned.isEmpty() || idx < 0 || idx >= learned.size()) ? null : learned.get(idx);
    }

    /** Runs the shared {@code CastHooks} start-of-cast handling for this spell. */
    private static void applyCastHooks(Level level, Player player, String spellKey) {
        // Every native cast passes true as the last argument to CastHooks.begin.
        CastHooks.begin(level, player, spellKey, true);
    }

    public static void tryCast(Level level, Player player, ItemStack stack) {
        // The stacking bracket and the CastHooks frame wrap the whole cast. The finally block
        // closes the frame and then ends the stacking bracket, in reverse order of opening, even
        // when a spell throws, so neither state runs on into the next cast.
        ModEffectStacking.beginSpellCast();
        CastHooks.Frame _cast = CastHooks.open();
        try {
            tryCastBody(level, player, stack);
        } finally {
            CastHooks.close(_cast);
            ModEffectStacking.endSpellCast();
        }
    }

    private static void tryCastBody(Level level, Player player, ItemStack stack) {
        String spellKey = getSelectedSpellKey(stack);
        // With no valid selection the method returns before any hook runs.
        if (spellKey == null) return;
        // Foreign spells return here, so they skip applyCastHooks and the cursed-steel mana arming
        // that only native spells receive.
        if (ElementalForeignSpells.isForeign(ForeignSpellRegistry.Element.FIRE, spellKey)) {
            ElementalForeignSpells.cast(level, player, stack, spellKey);
            return;
        }
        // Hooks run before any spell checks its cooldown or mana, so they fire even when the cast
        // is then refused.
        applyCastHooks(level, player, spellKey);
        // Arm the cursed-steel elemental mana bonus when a fire mana amulet is worn.
        CursedSteelState.armElementalMana(player, CursedSteelArmorEvents.wearsFireManaAmulet(player));
        // Dispatch is plain string equality; a key that is neither foreign nor listed here does
        // nothing after the hooks.
        if (FIRE_BOLT_KEY.equals(spellKey)) {
            tryCastFireBolt(level, player, stack);
        } else if (FLAME_IMMUNITY_KEY.equals(spellKey)) {
            tryCastFlameImmunity(level, player);
        } else if (FLAMETHROWER_KEY.equals(spellKey)) {
            tryCastFlamethrower(level, player, stack);
        } else if (SHRAPNEL_KEY.equals(spellKey)) {
            tryCastShrapnel(level, player, stack);
        } else if (LAVA_SKIN_KEY.equals(spellKey)) {
            tryCastLavaSkin(level, player, stack);
        } else if (SMELT_SHOT_KEY.equals(spellKey)) {
            tryCastSmeltShot(level, player, stack);
        } else if (BOMB_KEY.equals(spellKey)) {
            tryCastBomb(level, player, stack);
        } else if (CORRUPTION_KEY.equals(spellKey)) {
            tryCastCorruption(level, player, stack);
        } else if (DIMENSIONAL_RELOCATION_KEY.equals(spellKey)) {
            tryCastDimensionalRelocation(level, player, stack);
        } else if (DIMENSIONAL_DOORWAY_KEY.equals(spellKey)) {
            tryCastDimensionalDoorway(level, player, stack);
        } else if (SUMMON_FIRE_GOLEM_KEY.equals(spellKey)) {
            tryCastSummonFireGolem(level, player);
        } else if (SELF_PROPULSION_KEY.equals(spellKey)) {
            tryCastSelfPropulsion(level, player, stack);
        } else if (SECOND_SUN_KEY.equals(spellKey)) {
            tryCastSecondSun(level, player, stack);
        } else if (LAVA_RAIN_KEY.equals(spellKey)) {
            tryCastLavaRain(level, player, stack);
        } else if (MAGMA_KING_KEY.equals(spellKey)) {
            tryCastMagmaKing(level, player);
        } else if (SMOKESCREEN_KEY.equals(spellKey)) {
            tryCastSmokescreen(level, player, stack);
        }
    }

    /** Magma King: toggled; casting while active dismisses it. Its cooldown is tracked by
     *  {@link MagmaKingEvents}. */
    private static void tryCastMagmaKing(Level level, Player player) {
        // Only a ServerPlayer can use Magma King. Casting while it is active dismisses it for
        // free, without cooldown or mana checks.
        if (!(player instanceof ServerPlayer sp)) return;
        if (MagmaKingEvents.isActive(player)) {
            MagmaKingEvents.dismiss(sp);
            return;
        }
        // The cooldown stamp lives in MagmaKingEvents, so the tome only passes the current time
        // and base cooldown and never writes TAG_COOLDOWNS for this spell.
        if (MagmaKingEvents.cooldownRemaining(player, level.m_46467_(), MAGMA_KING_COOLDOWN_TICKS) > 0) return;
        if (!ManaEvents.hasMana(player, MAGMA_KING_MANA_COST)) return;
        ManaEvents.useMana(player, MAGMA_KING_MANA_COST);
        MagmaKingEvents.start(sp);
    }

    private static void tryCastSmokescreen(Level level, Player player, ItemStack stack) {
        if (!(player instanceof ServerPlayer sp)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // Readiness compares the stored stamp against the base cooldown through CooldownSpeed,
        // which also receives the player.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SMOKESCREEN_KEY),
                SMOKESCREEN_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SMOKESCREEN_MANA_COST)) return;
        // Mana is spent before the stamp and before the effect starts.
        ManaEvents.useMana(player, SMOKESCREEN_MANA_COST);
        // Shift the cooldown stamp by any duration added on top of the base 400 ticks.
        int extra = CursedSteelState.scaleDuration(SmokescreenEventsRef.DURATION)
                - SmokescreenEventsRef.DURATION;
        cooldowns.m_128356_(SMOKESCREEN_KEY, now + extra);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        // The smokescreen starts only after mana and stamp are committed.
        SmokescreenEvents.start(sp);
    }

    private static final class SmokescreenEventsRef {
        /**
         * Holds the base duration used only to work out the stamp shift above.
         */
        static final int DURATION = 400;
    }

    private static void tryCastLavaRain(Level level, Player player, ItemStack stack) {
        // Lava Rain starts before mana is spent, so if start throws, no mana is spent and no stamp
        // is written.
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(LAVA_RAIN_KEY), LAVA_RAIN_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, LAVA_RAIN_MANA_COST)) return;
        LavaRainEvents.start(serverLevel, player);
        ManaEvents.useMana(player, LAVA_RAIN_MANA_COST);
        // The stamp is written back to the stack so it persists even when the cooldown compound
        // was newly created by the read above.
        cooldowns.m_128356_(LAVA_RAIN_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void tryCastSecondSun(Level level, Player player, ItemStack stack) {
        // Needs both a server level and a ServerPlayer; otherwise nothing is checked or spent.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SECOND_SUN_KEY), SECOND_SUN_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SECOND_SUN_MANA_COST)) return;
        ManaEvents.useMana(player, SECOND_SUN_MANA_COST);
        cooldowns.m_128356_(SECOND_SUN_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        // Whether the Gambler's Tome is active at cast time is recorded before Second Sun starts.
        GamblerArmedState.markSecondSun(player, GamblerTomeCastState.isActive(player));
        // The end time passed is now plus the base cooldown; at now = 10000 that is 16000.
        SecondSunEvents.start(serverPlayer, serverLevel, now + SECOND_SUN_COOLDOWN_TICKS);
    }

    /** Self-Propulsion: launches the caster along their look direction, with recoil damage
     *  to the caster and a small blast around them. */
    private static void tryCastSelfPropulsion(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SELF_PROPULSION_KEY), SELF_PROPULSION_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SELF_PROPULSION_MANA_COST)) return;
        // The launch happens before mana is spent and the stamp is written.
        castSelfPropulsion(player, serverLevel);
        ManaEvents.useMana(player, SELF_PROPULSION_MANA_COST);
        cooldowns.m_128356_(SELF_PROPULSION_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void castSelfPropulsion(Player player, ServerLevel level) {
        // Instant velocity launch in look direction.
        Vec3 launch = player.m_20154_().m_82490_(SELF_PROPULSION_LAUNCH_SPEED);
        player.m_20256_(launch);
        player.f_19864_ = true;
        player.f_19789_ = 0F;
        // An active Gambler's Tome turns the recoil into a coin flip: a win takes no
        // damage, a loss doubles it.
        float selfDamage;
        // With the Gambler's Tome active, a random boolean decides the recoil: a win is 0 and a
        // loss is 4 (2 × 2); without it the recoil is the plain 2.
        if (GamblerTomeCastState.isActive(player)) {
            boolean wonNoRecoil = player.m_217043_().m_188499_();
            // The gamble result is reported even when cursed steel later zeroes the damage.
            GamblersFallacyState.reportGamble(player, wonNoRecoil);
            selfDamage = wonNoRecoil ? 0F : SELF_PROPULSION_DAMAGE * 2F;
        } else {
            selfDamage = SELF_PROPULSION_DAMAGE;
        }
        boolean cursedSteel = CursedSteelState.isActiveFor(player);
        // Cursed steel overrides any gamble outcome, so the recoil is 0 whatever the coin said.
        if (cursedSteel) selfDamage = 0F; // cursed steel: ZERO damage
        // Terminal Velocity: awarded when the recoil is a lethal hit.
        if (selfDamage > 0F && TotemPopTracker.lethalHit(player,
                level.m_269111_().m_269093_(null), selfDamage)) {
            ModAdvancements.award(player,
                    "terminal_velocity", "did_it");
        }
        // Blast damage to everything else nearby; doubled under cursed steel.
        float blastDamage = cursedSteel ? SELF_PROPULSION_DAMAGE * 2F : SELF_PROPULSION_DAMAGE;
        // The blast area is the caster's bounding box grown by 1.0 on every side, and the caster
        // is skipped.
        for (LivingEntity nearby : level.m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(SELF_PROPULSION_BLAST_RADIUS))) {
            if (nearby == player) continue;
            nearby.m_6469_(level.m_269111_().m_269093_(null), blastDamage);
        }
        // Fuel nearby furnaces; if none took fuel, light nearby candles instead.
        int fuelled = FurnaceSpellFuel.fuelFurnacesInBox(
                level, player.m_20191_().m_82400_(SELF_PROPULSION_BLAST_RADIUS), 0.5);
        if (fuelled == 0) CandleIgnition.lightInRadius(level, player.m_20182_(), 1.0);
        // Twenty particles are spawned just above the caster's feet, with a small spread and the
        // launch sound.
        level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                20, 0.3, 0.2, 0.3, 0.05);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6F, 1.4F);
    }

    private static void tryCastSummonFireGolem(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // A new summon is refused while any of this player's golems are still alive, before
        // cooldown or mana is checked.
        if (FireGolemEvents.hasLivingGolems(serverLevel, player)) return;
        // FireGolemEvents stores a cooldown end time rather than a start stamp, so readiness is
        // judged from that end.
        if (!CooldownSpeed.isReadyByEnd(level.m_46467_(), FireGolemEvents.getCooldownEnd(player), SUMMON_FIRE_GOLEM_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SUMMON_FIRE_GOLEM_MANA_COST)) return;
        // Mana is spent before the summon, so a summon that fails inside FireGolemEvents still
        // costs mana.
        ManaEvents.useMana(player, SUMMON_FIRE_GOLEM_MANA_COST);
        FireGolemEvents.summon(serverLevel, player);
    }

    private static void tryCastCorruption(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // CorruptionEvents.canCast is checked on the level first, so a refusal there costs
        // nothing.
        if (!CorruptionEvents.canCast(level)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(CORRUPTION_KEY), CORRUPTION_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, CORRUPTION_MANA_COST)) return;
        CorruptionEvents.cast(player, serverLevel);
        ManaEvents.useMana(player, CORRUPTION_MANA_COST);
        cooldowns.m_128356_(CORRUPTION_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void tryCastDimensionalRelocation(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        ResourceKey<Level> targetDimension;
        // The cast only swaps between Level.f_46428_ and Level.f_46429_; in any other dimension it
        // ends before any cost.
        if (level.m_46472_() == Level.f_46428_) {
            targetDimension = Level.f_46429_;
        } else if (level.m_46472_() == Level.f_46429_) {
            targetDimension = Level.f_46428_;
        } else {
            return;
        }

        ServerLevel targetLevel = serverLevel.m_7654_().m_129880_(targetDimension);
        // If the server has no level for the target key, the cast ends before mana or the stamp.
        if (targetLevel == null) return;

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(DIMENSIONAL_RELOCATION_KEY), DIMENSIONAL_RELOCATION_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, DIMENSIONAL_RELOCATION_MANA_COST)) return;
        // Mana and the stamp are committed before the move is queued; the move itself is carried
        // out later by DimensionalRelocationEvents on the body returned by MageEntity.bodyOf.
        ManaEvents.useMana(player, DIMENSIONAL_RELOCATION_MANA_COST);
        cooldowns.m_128356_(DIMENSIONAL_RELOCATION_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        DimensionalRelocationEvents.queue(MageEntity.bodyOf(serverPlayer), targetLevel);
    }

    private static void tryCastDimensionalDoorway(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(DIMENSIONAL_DOORWAY_KEY), DIMENSIONAL_DOORWAY_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, DIMENSIONAL_DOORWAY_MANA_COST)) return;
        // The doorway is cast before mana is spent and the stamp is written.
        DimensionalDoorwayEvents.cast(player, serverLevel);
        ManaEvents.useMana(player, DIMENSIONAL_DOORWAY_MANA_COST);
        cooldowns.m_128356_(DIMENSIONAL_DOORWAY_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    /** Bomb: an explosion where the sight line first hits a block or creature. */
    private static void tryCastBomb(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(BOMB_KEY), BOMB_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, BOMB_MANA_COST)) return;
        castBomb(player, serverLevel);
        ManaEvents.useMana(player, BOMB_MANA_COST);
        cooldowns.m_128356_(BOMB_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void castBomb(Player player, ServerLevel level) {
        // The line runs from the eye 30 blocks along the look vector.
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(BOMB_RANGE));
        // On a total miss the impact is the line's end, so the bomb goes off 30 blocks out in open
        // air.
        Vec3 impact = findImpactPoint(player, level, start, end);
        // Particle beam up to the impact point.
        spawnParticleBeamLine(player, level, start.m_82554_(impact), ParticleTypes.f_123783_);
        // The boolean argument is passed as true, and block interaction comes from SpellGriefing
        // for the block position holding the impact point.
        level.m_255391_(player, impact.f_82479_, impact.f_82480_, impact.f_82481_,
                BOMB_EXPLOSION_RADIUS, true,
                SpellGriefing.explosionInteraction(level, player, BlockPos.m_274446_(impact)));
        // Light candles around the impact.
        CandleIgnition.lightInRadius(level, impact, 4.0);
    }

    /** Smelt Shot: smelts the targeted block in place, or lets a furnace target take the shot. */
    private static void tryCastSmeltShot(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SMELT_SHOT_KEY), SMELT_SHOT_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SMELT_SHOT_MANA_COST)) return;
        castSmeltShot(player, serverLevel);
        ManaEvents.useMana(player, SMELT_SHOT_MANA_COST);
        cooldowns.m_128356_(SMELT_SHOT_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void castSmeltShot(Player player, ServerLevel level) {
        // Only a block hit within 7 blocks goes on. An entity hit or a miss ends here, yet the
        // caller still spends mana and writes the stamp.
        HitResult hit = player.m_19907_(SMELT_SHOT_RANGE, 1.0F, false);
        if (hit.m_6662_() != HitResult.Type.BLOCK) return;
        BlockPos pos = ((BlockHitResult) hit).m_82425_();
        // The particle beam to the block centre is drawn before the block is inspected, so it
        // shows even when nothing gets smelted.
        spawnParticleBeamLine(player, level, player.m_146892_().m_82554_(Vec3.m_82512_(pos)), ParticleTypes.f_123744_);
        BlockState state = level.m_8055_(pos);
        // This check returns before any change to the level.
        if (state.m_60795_()) return;

        // A target handled by FurnaceSpellFuel ends the cast here.
        if (FurnaceSpellFuel.smeltShot(level, pos)) {
            Vec3 c = Vec3.m_82512_(pos);
            level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 15, 0.3, 0.3, 0.3, 0.05);
            level.m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.BLOCKS, 1.0F, 1.4F);
            return;
        }

        // Blocks with a fixed melt result skip the smelting recipe lookup.
        BlockState meltedInto = meltSpecialCase(state);
        if (meltedInto != null) {
            level.m_7731_(pos, meltedInto, 3);
        } else {
            // A block with no item form gives an empty stack, and the cast ends with nothing
            // changed.
            ItemStack blockAsItem = new ItemStack(state.m_60734_());
            if (blockAsItem.m_41619_()) return;
            // The block's item sits alone in a one-slot container to look up a smelting recipe in
            // this level.
            Optional<SmeltingRecipe> recipe = level.m_7465_().m_44015_(
                    RecipeType.f_44108_, new SimpleContainer(blockAsItem), level);
            if (recipe.isEmpty()) return;
            // The recipe's result item is read; an empty result ends the cast with the block
            // intact.
            ItemStack result = recipe.get().m_8043_(level.m_9598_());
            if (result.m_41619_()) return;
            boolean cursedSteel = CursedSteelState.isActiveFor(player);
            // A block result replaces the target with that block's default state; under cursed
            // steel a copy of the result also drops one block above.
            if (result.m_41720_() instanceof BlockItem blockItem) {
                level.m_7731_(pos, blockItem.m_40614_().m_49966_(), 3);
                // Cursed steel: an extra copy of the smelted block drops above it.
                if (cursedSteel) {
                    Block.m_49840_(level, pos.m_7494_(), result.m_41777_());
                }
            } else {
                // A non-block result removes the target, passing false, and drops the result at
                // that spot; cursed steel doubles the count, so 1 becomes 2.
                level.m_7471_(pos, false);
                ItemStack drop = result.m_41777_();
                // Cursed steel doubles the dropped result.
                if (cursedSteel) {
                    drop.m_41764_(drop.m_41613_() * 2);
                }
                Block.m_49840_(level, pos, drop);
            }
        }
        // The melt and recipe paths share this finish, while the furnace path has already
        // returned.
        Vec3 center = Vec3.m_82512_(pos);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_, 15, 0.3, 0.3, 0.3, 0.05);
        level.m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** Fixed melt results: ice blocks become water, obsidian becomes lava, iced cream
     *  becomes milk. Returns null for anything else. */
    @Nullable
    private static BlockState meltSpecialCase(BlockState state) {
        // Three block types melt to one result and a fourth to another; the mod's iced cream is
        // checked last.
        if (state.m_60713_(Blocks.f_50126_) || state.m_60713_(Blocks.f_50354_)
                || state.m_60713_(Blocks.f_50568_)) {
            return Blocks.f_49990_.m_49966_();
        }
        if (state.m_60713_(Blocks.f_50080_)) {
            return Blocks.f_49991_.m_49966_();
        }
        if (state.m_60713_(ModBlocks.ICED_CREAM.get())) {
            return ModBlocks.MILK_BLOCK.get().m_49966_();
        }
        return null;
    }

    /** Lava Skin: grants the Lava Skin effect for 30s. */
    private static void tryCastLavaSkin(Level level, Player player, ItemStack stack) {
        // Only the server side proceeds; the level itself is not needed after the check.
        if (!(level instanceof ServerLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(LAVA_SKIN_KEY), LAVA_SKIN_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, LAVA_SKIN_MANA_COST)) return;
        // The effect is granted through ModEffectStacking under the id fire_tome_lava_skin,
        // lasting 600 ticks at amplifier 0.
        ModEffectStacking.grant(player, "fire_tome_lava_skin",
                new MobEffectInstance(ModEffects.LAVA_SKIN.get(), LAVA_SKIN_DURATION_TICKS, 0));
        ManaEvents.useMana(player, LAVA_SKIN_MANA_COST);
        cooldowns.m_128356_(LAVA_SKIN_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    /** Shrapnel: a fiery burst where the beam lands — sets creatures in range burning and
     *  scatters fire around the impact unless furnaces there take the fuel. */
    private static void tryCastShrapnel(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SHRAPNEL_KEY), SHRAPNEL_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SHRAPNEL_MANA_COST)) return;
        // The burst is cast before mana is spent and the stamp is written.
        castShrapnel(player, serverLevel);
        ManaEvents.useMana(player, SHRAPNEL_MANA_COST);
        cooldowns.m_128356_(SHRAPNEL_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    /** Flamethrower: starts a flame stream handled by {@link FlamethrowerEvents}. */
    private static void tryCastFlamethrower(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(FLAMETHROWER_KEY), FLAMETHROWER_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, FLAMETHROWER_MANA_COST)) return;
        // The stream is handed to FlamethrowerEvents before mana is spent and the stamp is
        // written.
        FlamethrowerEvents.start(serverLevel, player);
        ManaEvents.useMana(player, FLAMETHROWER_MANA_COST);
        cooldowns.m_128356_(FLAMETHROWER_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    /** Flame Immunity: its cooldown is tracked by {@link FlameImmunityEvents}, not the tome. */
    private static void tryCastFlameImmunity(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        // The active check comes before the cooldown check, so a recast during the effect returns
        // early and costs nothing.
        if (FlameImmunityEvents.isActive(player, now)) return;               // already active
        if (!CooldownSpeed.isReadyByEnd(now, FlameImmunityEvents.getCooldownEnd(player), FLAME_IMMUNITY_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, FLAME_IMMUNITY_MANA_COST)) return;
        // The effect starts before mana is spent, and no tome stamp is written because
        // FlameImmunityEvents keeps the cooldown.
        FlameImmunityEvents.start(serverLevel, player);
        ManaEvents.useMana(player, FLAME_IMMUNITY_MANA_COST);
    }

    /** Fire Bolt: continuous fire beam, hits every living entity along the full sight line. */
    private static void tryCastFireBolt(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(FIRE_BOLT_KEY), FIRE_BOLT_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, FIRE_BOLT_MANA_COST)) return;
        // The bolt is cast before mana is spent and the stamp is written.
        castFireBolt(player, serverLevel);
        ManaEvents.useMana(player, FIRE_BOLT_MANA_COST);
        cooldowns.m_128356_(FIRE_BOLT_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void castFireBolt(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 end   = start.m_82549_(player.m_20154_().m_82490_(FIRE_BOLT_RANGE));
        // The particle beam always spans the full 30 blocks, 60 particles at half-block steps, no
        // matter what the line hits.
        spawnParticleBeamLine(player, level, FIRE_BOLT_RANGE, ParticleTypes.f_123744_);
        // Every target along the full line takes 4 × damageMultiplier spell damage and is set
        // burning for 5 seconds; blocks on the line do not stop the damage.
        for (LivingEntity target : getBeamTargets(player, level, start, end)) {
            target.m_6469_(ModDamageSources.spellSource(level, player), 4F * ModDamageSources.damageMultiplier());
            target.m_20254_(5); // 5 second fire
        }
        // Unless a furnace took the beam as fuel, light nether portals along the beam.
        if (!igniteHitBlock(player, level, start, end)) {
            igniteNetherPortalsAlongBeam(level, start, end);
        }
    }

    /** Sets fire in every flammable spot along the beam; candles on the way are lit instead. */
    static void igniteFlammableBlocksAlongBeam(ServerLevel level, Vec3 start, Vec3 end, Direction direction) {
        // For each beam cell a lit candle takes priority; otherwise fire is placed only where
        // BaseFireBlock.m_49255_ accepts that cell for the given direction.
        for (BlockPos pos : beamBlockPositions(start, end)) {
            if (CandleIgnition.lightAt(level, pos)) continue;
            if (!BaseFireBlock.m_49255_(level, pos, direction)) continue;
            level.m_7731_(pos, BaseFireBlock.m_49245_(level, pos), 11);
        }
    }

    /**
     * Ignites the first block the beam strikes: furnaces take fuel, TNT is primed, campfires
     * and candles are lit, otherwise fire is placed against the struck face. Returns true
     * only when a furnace took fuel.
     */
    public static boolean igniteHitBlock(Player player, ServerLevel level, Vec3 start, Vec3 end) {
        // The trace uses block outlines and ignores fluids, unlike findImpactPoint's collider
        // trace, so it can stop on blocks that have no collision shape.
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) return false;
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        // Furnaces take the beam as fuel.
        if (FurnaceSpellFuel.addFuel(level, pos, 5D)) {
            level.m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.BLOCKS, 0.8F, 1.2F);
            return true;
        }
        // TNT gets onCaughtFire with the struck face and the player and is then replaced by
        // Blocks.f_50016_; returning false lets the caller go on to portal lighting.
        if (state.m_60734_() instanceof TntBlock) {
            state.onCaughtFire(level, pos, hit.m_82434_(), player);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
            return false;
        }
        // Campfires, candles and candle cakes get BlockStateProperties.f_61443_ set to true, with
        // a pitch randomised between 0.8 and 1.2 and a game event sent for the player.
        if (CampfireBlock.m_51321_(state) || CandleBlock.m_152845_(state) || CandleCakeBlock.m_152910_(state)) {
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, true), 11);
            level.m_5594_(null, pos, SoundEvents.f_11942_, SoundSource.BLOCKS, 1.0F,
                    level.m_213780_().m_188501_() * 0.4F + 0.8F);
            level.m_142346_(player, GameEvent.f_157792_, pos);
            return false;
        }
        // Otherwise place fire one step off the struck face, if fire fits there.
        BlockPos firePos = pos.m_121945_(hit.m_82434_());
        if (BaseFireBlock.m_49255_(level, firePos, player.m_6350_())) {
            level.m_7731_(firePos, BaseFireBlock.m_49245_(level, firePos), 11);
            level.m_5594_(null, firePos, SoundEvents.f_11942_, SoundSource.BLOCKS,
                    1F, level.m_213780_().m_188501_() * 0.4F + 0.8F);
            level.m_142346_(player, GameEvent.f_157797_, firePos);
        }
        return false;
    }

    /** Places fire in every air cell along the beam that touches obsidian. */
    private static void igniteNetherPortalsAlongBeam(ServerLevel level, Vec3 start, Vec3 end) {
        for (BlockPos pos : beamBlockPositions(start, end)) {
            // Only empty cells are considered, so existing blocks along the beam are never
            // replaced.
            if (!level.m_8055_(pos).m_60795_()) continue;
            boolean nearFrame = false;
            // Any one of the six neighbours matching Blocks.f_50080_ is enough; whether a portal
            // forms is left to the fire placed there.
            for (Direction direction : Direction.values()) {
                if (level.m_8055_(pos.m_121945_(direction)).m_60713_(Blocks.f_50080_)) {
                    nearFrame = true;
                    break;
                }
            }
            if (nearFrame) {
                level.m_7731_(pos, BaseFireBlock.m_49245_(level, pos), 11);
            }
        }
    }

    /** Distinct block positions sampled every half block from start to end. */
    private static List<BlockPos> beamBlockPositions(Vec3 start, Vec3 end) {
        List<BlockPos> positions = new ArrayList<>();
        double length = start.m_82554_(end);
        // A line shorter than 0.0001 returns no positions, which also avoids normalising a
        // zero-length direction.
        if (length < 0.0001) return positions;
        Vec3 dir = end.m_82546_(start).m_82541_();
        BlockPos last = null;
        // Samples run every 0.5 up to and including the length, so a 30-block line gives 61
        // samples; only repeats of the previous cell are dropped.
        for (double t = 0.0; t <= length; t += 0.5) {
            BlockPos pos = BlockPos.m_274446_(start.m_82549_(dir.m_82490_(t)));
            if (!pos.equals(last)) {
                positions.add(pos);
                last = pos;
            }
        }
        return positions;
    }

    /** Lights candles in range, then tries to place fire at random spots within the radius. */
    private static void scatterRandomFire(ServerLevel level, Vec3 center, double radius, int attempts) {
        CandleIgnition.lightInRadius(level, center, radius);
        BlockPos centerPos = BlockPos.m_274446_(center);
        // Example with radius 3.0: r is 3 and span is 7, so each offset is drawn from -3 to 3 and
        // the candidate box is 7×7×7.
        int r = (int) Math.ceil(radius);
        int span = 2 * r + 1;
        for (int i = 0; i < attempts; i++) {
            BlockPos pos = centerPos.m_7918_(level.f_46441_.m_188503_(span) - r,
                    level.f_46441_.m_188503_(span) - r, level.f_46441_.m_188503_(span) - r);
            // Corners of the box are rejected by squared distance; offset (3,3,3) has 27 > 9, so
            // it is skipped.
            if (pos.m_123331_(centerPos) > radius * radius) continue;
            // Fire is placed only where BaseFireBlock.m_49255_ accepts the cell facing up; failed
            // attempts are not retried, so at most 18 fires come from a shrapnel cast.
            if (BaseFireBlock.m_49255_(level, pos, Direction.UP)) {
                level.m_7731_(pos, BaseFireBlock.m_49245_(level, pos), 11);
            }
        }
    }

    private static void castShrapnel(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(SHRAPNEL_RANGE));
        Vec3 impact = findImpactPoint(player, level, start, end);
        // The beam stops at the impact point and uses a different particle from the bomb and the
        // fire bolt.
        spawnParticleBeamLine(player, level, start.m_82554_(impact), ParticleTypes.f_123798_);
        spawnAoeBurst(level, impact, SHRAPNEL_AOE_RADIUS);
        // Furnaces within the radius get 1.0 fuel each, and the count decides whether fire is
        // scattered at all.
        int fuelled = FurnaceSpellFuel.fuelFurnacesInRadius(level, impact, SHRAPNEL_AOE_RADIUS, 1.0);
        // Random fire is scattered, with 18 attempts, only when no furnace took the fuel.
        if (fuelled == 0) scatterRandomFire(level, impact, SHRAPNEL_AOE_RADIUS, 18);
        double radiusSqr = SHRAPNEL_AOE_RADIUS * SHRAPNEL_AOE_RADIUS;
        for (LivingEntity target : level.m_45976_(LivingEntity.class,
                new AABB(impact, impact).m_82400_(SHRAPNEL_AOE_RADIUS))) {
            // The box search is narrowed to a sphere by each target's position; something at a box
            // corner, about 5.2 blocks out, is excluded. The caster never ignites.
            if (target == player || target.m_20182_().m_82557_(impact) > radiusSqr) continue;
            target.m_20254_(SHRAPNEL_IGNITE_SECONDS);
        }
    }

    /** The nearer of the first block hit and the first living entity crossed by the line
     *  (the end point on a total miss). */
    private static Vec3 findImpactPoint(Player player, ServerLevel level, Vec3 start, Vec3 end) {
        // Collision shapes are used here, so blocks without collision let the line pass, and
        // fluids are ignored.
        BlockHitResult blockHit = level.m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 blockHitPos = blockHit.m_6662_() == HitResult.Type.MISS ? end : blockHit.m_82450_();
        double blockDistSqr = start.m_82557_(blockHitPos);
        Vec3 nearestEntityHit = null;
        double nearestEntityDistSqr = Double.MAX_VALUE;
        // Candidates come from the line's bounding box grown by 1.0, then each hitbox grown by 0.3
        // is clipped against the line.
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, new AABB(start, end).m_82400_(1.0))) {
            if (entity == player) continue;
            Optional<Vec3> hit = entity.m_20191_().m_82400_(0.3).m_82371_(start, end);
            if (hit.isEmpty()) continue;
            double distSqr = start.m_82557_(hit.get());
            if (distSqr < nearestEntityDistSqr) {
                nearestEntityDistSqr = distSqr;
                nearestEntityHit = hit.get();
            }
        }
        // Squared distances are compared, and the block wins ties; for example, a block 10 blocks
        // away (100) loses to a creature hit 6 blocks away (36).
        return nearestEntityHit != null && nearestEntityDistSqr < blockDistSqr ? nearestEntityHit : blockHitPos;
    }

    private static void spawnAoeBurst(ServerLevel level, Vec3 center, double radius) {
        // Particle count scales with the radius: 3.0 gives 90 particles, spread half the radius on
        // each axis.
        int count = (int) (30.0 * radius);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_, count,
                radius / 2.0, radius / 2.0, radius / 2.0, 0.05);
    }

    /** Living entities whose slightly inflated hitbox the line crosses; under Perfect Lie a
     *  guaranteed cast falls back to a chosen target when nothing was hit. */
    static List<LivingEntity> getBeamTargets(Player player, Level level, Vec3 start, Vec3 end) {
        // Under FalseGodState the search box grows by 3.0 instead of 1.0, but a target still needs
        // its hitbox, grown by 0.3, to cross the line.
        AABB searchBox = new AABB(start, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        List<LivingEntity> hit = new ArrayList<>();
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, searchBox)) {
            if (entity == player) continue;
            // Each candidate must have the line pass through its hitbox grown by 0.3; blocks in
            // between are not checked.
            if (!entity.m_20191_().m_82400_(0.3).m_82371_(start, end).isPresent()) continue;
            hit.add(entity);
        }
        // The fallback applies only when the line hit nobody and PerfectLieState marks this cast
        // as guaranteed; a null fallback leaves the list empty.
        if (hit.isEmpty() && PerfectLieState.isGuaranteedThisCast()) {
            LivingEntity fallback = PerfectLieState.fallbackTarget(player, level, start.m_82554_(end));
            if (fallback != null) hit.add(fallback);
        }
        return hit;
    }

    /**
     * The line is rebuilt from the player's current eye and look vector, not from any start and
     * end the caller used, and range is only its length.
     */
    static void spawnParticleBeamLine(Player player, ServerLevel level, double range, ParticleOptions particle) {
        Vec3 start = player.m_146892_();
        Vec3 dir = player.m_20154_();
        ParticleBatch batch = new ParticleBatch(level);
        // The bound is exclusive, so a range of 30 gives 60 particles, all sent in one batch at
        // the end.
        for (double t = 0.0; t < range; t += 0.5) {
            Vec3 pos = start.m_82549_(dir.m_82490_(t));
            batch.add(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
        batch.send();
    }

    // --- Tooltip ---

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The element restriction line is always first, even for an empty tome.
        tooltip.add(Component.m_237115_("item.goldswands.fire_tome.element_restriction").m_130940_(ChatFormatting.RED));
        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.fire_tome.empty").m_130940_(ChatFormatting.RED));
            return;
        }
        // The selected index is used only for highlighting, so an out-of-range value leaves every
        // entry unhighlighted.
        int selected = getSelectedSpellIndex(stack);
        tooltip.add(Component.m_237115_("item.goldswands.fire_tome.spells_header").m_130940_(ChatFormatting.GOLD));
        for (int i = 0; i < learned.size(); i++) {
            // Blank spell names from BlankSpellUtil take priority over registry lookup.
            Component blank = BlankSpellUtil.resolveName(learned.get(i));
            Component name;
            if (blank != null) {
                name = blank;
            } else {
                // A key that fails to parse or matches no registered item falls back to the raw
                // key text.
                ResourceLocation rl = ResourceLocation.m_135820_(learned.get(i));
                Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                name = item != null ? item.m_41466_() : Component.m_237113_(learned.get(i));
            }
            // The selected entry is yellow with a » prefix; the others are red and indented by two
            // spaces so the names line up.
            ChatFormatting fmt = i == selected ? ChatFormatting.YELLOW : ChatFormatting.RED;
            tooltip.add((i == selected ? Component.m_237113_("\u00bb ").m_7220_(name)
                    : Component.m_237113_("  ").m_7220_(name)).m_130940_(fmt));
        }
    }
}
