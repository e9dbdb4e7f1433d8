/*
 * Implements a spell tome that keeps all of its state in the item stack's tag: the learned spell
 * keys, the selected index, the last cast time of each spell and a force-field animation counter.
 * tryCast wraps every cast in effect-stacking and hook frames. tryCastBody then reads the selected
 * key and either passes it to ElementalForeignSpells or sends it to a spell-specific method. Most
 * of those methods require a server level, check the cooldown and then mana, run the effect, spend
 * the mana and write the cast time back. Elder Protection also arms a counter that the inventory
 * tick counts down to push a growing knockback ring outward.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.entity.IceGolemEvents;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.WaterGolem;
import com.allenia.goldswands.entity.WildfireEntity;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.AcidTomePassiveState;
import com.allenia.goldswands.spells.CastHooks;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.FalseGodState;
import com.allenia.goldswands.spells.ManaBurst;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.PerfectLieState;
import com.allenia.goldswands.spells.SlickStitchesEvents;
import com.allenia.goldswands.spells.WaterSpellCastState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.warden.WardenSpawnTracker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

/**
 * Every spell's state lives in the stack tag, so each static helper takes the stack. Two tomes
 * therefore never share cooldowns or learned spells.
 */
public class WaterTomeItem extends Item {

    /**
     * Tag key for a list of string spell keys. Their order matters because the selected index
     * points into this list.
     */
    private static final String TAG_SPELLS   = "LearnedSpells";
    /**
     * Integer index into the learned list. When the key is absent it reads as 0, which selects the
     * first spell.
     */
    private static final String TAG_SELECTED = "SelectedSpell";
    /**
     * Compound that maps each native spell key to a long game time. getSpellCooldownRemainingTicks
     * and CooldownSpeed compare that time against now.
     */
    private static final String TAG_COOLDOWNS = "SpellCooldowns";
    /**
     * Countdown that castElderProtection writes and the inventory tick lowers by one each server
     * tick. The ring is drawn only while it is above zero.
     */
    private static final String TAG_FORCE_FIELD_TICKS = "ForceFieldAnimTicks";

    /**
     * Animation length in ticks. With a final radius of 8 blocks, the ring front grows 0.4 blocks
     * per tick.
     */
    private static final int FORCE_FIELD_ANIM = 20;
    /**
     * Radius the ring reaches on the last animation tick, when the counter becomes zero.
     */
    private static final double FORCE_FIELD_RADIUS = 8;

    // ===== spell keys =====
    private static final String ELDER_PROTECTION_KEY     = "goldswands:elder_protection";
    private static final int    ELDER_PROTECTION_MANA_COST = 15;
    private static final int    ELDER_PROTECTION_COOLDOWN_TICKS = 120;
    private static final String SUMMON_ICE_GOLEM_KEY     = "goldswands:summon_ice_golem";
    private static final int    SUMMON_ICE_GOLEM_MANA_COST = 20;
    /**
     * 1200 ticks is one minute at 20 ticks per second. The check runs against the end time held by
     * IceGolemEvents, not against this stack's cooldown compound.
     */
    private static final int    SUMMON_ICE_GOLEM_COOLDOWN_TICKS = 1200;
    private static final String SUMMON_WATER_GOLEM_KEY   = "goldswands:summon_water_golem";
    private static final int    SUMMON_WATER_GOLEM_MANA_COST = 20;
    /**
     * 6000 ticks, which is five minutes at 20 ticks per second.
     */
    private static final int    SUMMON_WATER_GOLEM_COOLDOWN_TICKS = 6000;
    private static final String SUMMON_WATER_KEY         = "goldswands:summon_water";
    private static final double SUMMON_WATER_BEAM_RANGE = 30.0;
    private static final int    SUMMON_WATER_MANA_COST = 1;
    private static final int    SUMMON_WATER_COOLDOWN_TICKS = 40;
    private static final String FROST_BITE_KEY           = "goldswands:frost_bite";
    private static final double FROST_BITE_BEAM_RANGE = 30.0;
    private static final int    FROST_BITE_MANA_COST = 5;
    private static final int    FROST_BITE_COOLDOWN_TICKS = 400;
    private static final String ICICLE_SHOT_KEY          = "goldswands:icicle_shot";
    private static final double ICICLE_SHOT_RANGE = 30.0;
    private static final float  ICICLE_SHOT_DAMAGE = 5.0f;
    private static final int    ICICLE_SHOT_MANA_COST = 5;
    private static final int    ICICLE_SHOT_COOLDOWN_TICKS = 100;
    private static final String SCALDING_SPOUT_KEY       = "goldswands:scalding_spout";
    private static final double SCALDING_SPOUT_RANGE = 30.0;
    private static final int    SCALDING_SPOUT_MANA_COST = 9;
    /**
     * 1180 ticks, just under one minute.
     */
    private static final int    SCALDING_SPOUT_COOLDOWN_TICKS = 1180;
    private static final String GEYSER_KEY               = "goldswands:geyser";
    private static final int    GEYSER_MANA_COST = 4;
    private static final int    GEYSER_COOLDOWN_TICKS = 400;
    private static final String SOAKED_SPRINT_KEY        = "goldswands:soaked_sprint";
    private static final int    SOAKED_SPRINT_MANA_COST = 15;
    /**
     * 2400 ticks, which is two minutes.
     */
    private static final int    SOAKED_SPRINT_COOLDOWN_TICKS = 2400;
    private static final String REBREATHE_KEY            = "goldswands:rebreathe";
    private static final int    REBREATHE_MANA_COST = 5;
    private static final int    REBREATHE_COOLDOWN_TICKS = 1200;
    private static final String WATER_JET_KEY            = "goldswands:water_jet";
    /**
     * Public, so code outside this class can match this spell key.
     */
    public static final String  SLICK_STITCHES_KEY       = "goldswands:slick_stitches";
    private static final int    SLICK_STITCHES_MANA_COST = 20;
    /**
     * 4800 ticks, which is four minutes. tryCastSlickStitches may store a cast time later than
     * now, which is measured against this value.
     */
    private static final int    SLICK_STITCHES_COOLDOWN_TICKS = 4800;
    /**
     * Public, so code outside this class can match this spell key.
     */
    public static final String  SPINAL_SIPHON_KEY        = "goldswands:spinal_siphon";
    private static final int    SPINAL_SIPHON_MANA_COST = 10;
    private static final int    SPINAL_SIPHON_COOLDOWN_TICKS = 1200;
    /**
     * Radius of a true sphere around the caster. The box query is filtered again by squared
     * distance, so entities in the box corners are excluded.
     */
    private static final double SPINAL_SIPHON_RADIUS = 50.0;
    /**
     * 1200 ticks of the effect granted under the fatigue key, at amplifier 2 (level 3), on every
     * victim.
     */
    private static final int    SPINAL_SIPHON_FATIGUE_TICKS = 20 * 60;
    private static final int    SPINAL_SIPHON_FATIGUE_AMPLIFIER = 2;
    /**
     * Haste duration for each victim. The total is multiplied by the victim count, so three
     * victims give 3600 ticks.
     */
    private static final int    SPINAL_SIPHON_HASTE_TICKS_PER = 20 * 60;
    /**
     * Upper bound on the effect level. The amplifier is level minus one, so the largest amplifier
     * granted is 127.
     */
    private static final int    MAX_EFFECT_LEVEL = 128;
    private static final double WATER_JET_RANGE = 30.0;
    /**
     * Computed once when the class loads. The per-hit damage multiplier is applied separately at
     * hit time.
     */
    private static final float  WATER_JET_DAMAGE = ManaBurst.damageFor(2);
    private static final int    WATER_JET_MANA_COST = 1;
    private static final String WEATHER_WIZARD_KEY       = "goldswands:weather_wizard";
    private static final int    WEATHER_WIZARD_MANA_COST = 10;
    private static final int    WEATHER_WIZARD_COOLDOWN_TICKS = 100;

    private static final String FREEZE_KEY               = "goldswands:freeze";
    private static final double FREEZE_RANGE = 30.0;
    private static final int    FREEZE_RADIUS = 7;
    private static final int    FREEZE_MANA_COST       = 15;
    private static final int    FREEZE_COOLDOWN_TICKS  = 150;

    private static final String BUBBLE_RISE_KEY          = "goldswands:bubble_rise";
    private static final double BUBBLE_RISE_RANGE = 30.0;
    private static final int    BUBBLE_RISE_COOLDOWN_TICKS = 1200; // 1 minute

    /**
     * Properties limit the stack size to one, so each tome's tag state belongs to a single item.
     */
    public WaterTomeItem() {
        super(new Item.Properties().m_41487_(1));
    }

    /**
     * Marks one entity with the Acid Tome passive and the Ice Master Staff frost. Spells call it
     * per target after their own effect has landed.
     */
    private static void grantAcidTomePassive(LivingEntity target) {
        AcidTomePassiveState.grantTo(target);
        IceMasterStaffItem.Frost.grantTo(target);
    }

    private static void grantAcidTomePassiveBurst(Player player, ServerLevel level, double radius) {
        // Does nothing unless AcidTomePassiveState reports the passive as active for the current
        // cast, so calling it outside a cast has no effect.
        if (!AcidTomePassiveState.isActiveThisCast()) return;
        // The query is the caster's bounding box grown by radius, a box rather than a sphere.
        // Every living entity inside it except the caster is marked.
        for (LivingEntity e : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(radius))) {
            if (e == player) continue;
            grantAcidTomePassive(e);
        }
    }

    /**
     * Returns a new list on each call, so callers may change it freely. A stack without a tag
     * gives an empty list, and entries are read as string tags.
     */
    public static List<String> getLearnedSpells(ItemStack stack) {
        List<String> result = new ArrayList<>();
        if (!stack.m_41782_()) return result;
        // Reading the list with the string tag type yields an empty list when the key is missing,
        // so no null check is needed.
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    /**
     * Builds the spell item's registry key string, the same format withSpellAdded writes, and
     * looks for it among the learned entries.
     */
    public static boolean hasLearned(ItemStack stack, Item spell) {
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(stack).contains(key);
    }

    /**
     * Mana costs of the native spells. Any key not matched here goes to ElementalForeignSpells
     * under the WATER element.
     */
    public static int getManaCost(String spellKey) {
        return switch (spellKey) {
            case ELDER_PROTECTION_KEY      -> ELDER_PROTECTION_MANA_COST;
            case SUMMON_ICE_GOLEM_KEY      -> SUMMON_ICE_GOLEM_MANA_COST;
            case SUMMON_WATER_GOLEM_KEY    -> SUMMON_WATER_GOLEM_MANA_COST;
            case SUMMON_WATER_KEY          -> SUMMON_WATER_MANA_COST;
            case FROST_BITE_KEY            -> FROST_BITE_MANA_COST;
            case ICICLE_SHOT_KEY           -> ICICLE_SHOT_MANA_COST;
            case SCALDING_SPOUT_KEY        -> SCALDING_SPOUT_MANA_COST;
            case GEYSER_KEY                -> GEYSER_MANA_COST;
            case SOAKED_SPRINT_KEY         -> SOAKED_SPRINT_MANA_COST;
            case REBREATHE_KEY             -> REBREATHE_MANA_COST;
            case WATER_JET_KEY             -> WATER_JET_MANA_COST;
            case WEATHER_WIZARD_KEY        -> WEATHER_WIZARD_MANA_COST;
            case FREEZE_KEY                -> FREEZE_MANA_COST;
            case SLICK_STITCHES_KEY        -> SLICK_STITCHES_MANA_COST;
            case SPINAL_SIPHON_KEY         -> SPINAL_SIPHON_MANA_COST;
            default -> ElementalForeignSpells.manaCostFor(
                    ForeignSpellRegistry.Element.WATER, spellKey);
        };
    }

    /**
     * Cooldown lengths in ticks for the native spells. Unmatched keys go to ElementalForeignSpells
     * under the WATER element, as in getManaCost.
     */
    public static int getSpellCooldown(String spellKey) {
        return switch (spellKey) {
            case ELDER_PROTECTION_KEY       -> ELDER_PROTECTION_COOLDOWN_TICKS;
            case SUMMON_WATER_KEY            -> SUMMON_WATER_COOLDOWN_TICKS;
            case FROST_BITE_KEY              -> FROST_BITE_COOLDOWN_TICKS;
            case ICICLE_SHOT_KEY             -> ICICLE_SHOT_COOLDOWN_TICKS;
            case SCALDING_SPOUT_KEY          -> SCALDING_SPOUT_COOLDOWN_TICKS;
            case GEYSER_KEY                  -> GEYSER_COOLDOWN_TICKS;
            case SOAKED_SPRINT_KEY           -> SOAKED_SPRINT_COOLDOWN_TICKS;
            case REBREATHE_KEY               -> REBREATHE_COOLDOWN_TICKS;
            case WEATHER_WIZARD_KEY          -> WEATHER_WIZARD_COOLDOWN_TICKS;
            case FREEZE_KEY                  -> FREEZE_COOLDOWN_TICKS;
            case SUMMON_ICE_GOLEM_KEY        -> SUMMON_ICE_GOLEM_COOLDOWN_TICKS;
            case SUMMON_WATER_GOLEM_KEY      -> SUMMON_WATER_GOLEM_COOLDOWN_TICKS;
            case BUBBLE_RISE_KEY             -> BUBBLE_RISE_COOLDOWN_TICKS;
            case SLICK_STITCHES_KEY          -> SLICK_STITCHES_COOLDOWN_TICKS;
            case SPINAL_SIPHON_KEY           -> SPINAL_SIPHON_COOLDOWN_TICKS;
            default -> ElementalForeignSpells.cooldownFor(
                    ForeignSpellRegistry.Element.WATER, spellKey);
        };
    }

    /**
     * A missing tag gives 0. The value is not clamped here, which is why tryCastBody rejects
     * indices outside the learned list.
     */
    public static int getSelectedSpellIndex(ItemStack stack) {
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    /**
     * Foreign spells keep their own cooldown data and answer first.
     */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        if (ElementalForeignSpells.isForeign(ForeignSpellRegistry.Element.WATER, spellKey)) {
            return ElementalForeignSpells.cooldownRemaining(stack, spellKey, now);
        }
        int max = getSpellCooldown(spellKey);
        // A non-positive maximum, a stack without a tag, or the ice golem key gives 0. The ice
        // golem's timing lives in IceGolemEvents instead.
        if (max <= 0 || !stack.m_41782_() || SUMMON_ICE_GOLEM_KEY.equals(spellKey)) return 0L;
        // A spell that has never been cast reads 0 here, because a missing compound or key reads
        // as zero. CooldownSpeed then measures from that value.
        long lastCast = stack.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(spellKey);
        return CooldownSpeed.remainingTicks(now, lastCast, max);
    }

    /**
     * Clears the foreign shadow cooldowns, then removes the whole native compound so every native
     * spell reads as never cast. The ice golem end time is kept elsewhere and is not touched.
     */
    public static void resetCooldowns(ItemStack stack) {
        if (stack.m_41782_()) {
            ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
        }
        if (stack.m_41782_() && stack.m_41783_().m_128441_(TAG_COOLDOWNS)) {
            stack.m_41783_().m_128473_(TAG_COOLDOWNS);
        }
    }

    /**
     * Works on a copy, so the input stack is left unchanged. The key is appended even when it is
     * already present, so adding a spell twice lists it twice in the tome and tooltip.
     */
    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        ItemStack copy = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, Tag.TAG_STRING);
        list.add(StringTag.m_129297_(key));
        // The list is written back because reading a missing key returns a detached empty list,
        // and the first spell added would otherwise be lost.
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    /**
     * Right-click passes without casting. Spells are cast only through tryCast.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /**
     * Each begin or open is paired with a close or end in the finally block. An exception or early
     * return in the body therefore still unwinds the stacking and hook state, in the reverse order
     * of opening.
     */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        ModEffectStacking.beginSpellCast();
        CastHooks.Frame castFrame = CastHooks.open();
        try {
            tryCastBody(level, player, stack);
        } finally {
            CastHooks.close(castFrame);
            ModEffectStacking.endSpellCast();
        }
    }

    /**
     * Reads the learned list and the selected index, and returns early when the list is empty.
     */
    private static void tryCastBody(Level level, Player player, ItemStack stack) {
        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) return;
        int idx = getSelectedSpellIndex(stack);
        // A stale index, such as 3 when only two spells are learned, casts nothing.
        if (idx < 0 || idx >= learned.size()) return;
        String spellKey = learned.get(idx);
        // Foreign spells return before CastHooks.begin and WaterSpellCastState.begin, so those
        // states are never opened for them.
        if (ElementalForeignSpells.isForeign(ForeignSpellRegistry.Element.WATER, spellKey)) {
            ElementalForeignSpells.cast(level, player, stack, spellKey);
            return;
        }
        CastHooks.begin(level, player, spellKey, true);
        // Arms the Cursed Steel elemental mana according to whether the water mana amulet is worn,
        // before any spell method reads CursedSteelState.
        CursedSteelState.armElementalMana(player,
                CursedSteelArmorEvents.wearsWaterManaAmulet(player));
        // Paired with end in the finally block, so every return in the dispatch below still ends
        // the water cast state. A key that matches no branch falls through and casts nothing.
        WaterSpellCastState.begin();
        try {
        if (ELDER_PROTECTION_KEY.equals(spellKey)) {
            tryCastElderProtection(level, player, stack);
            return;
        }
        // Summon Ice Golem is gated by living golems and its own cooldown end
        if (SUMMON_ICE_GOLEM_KEY.equals(spellKey)) {
            tryCastSummonIceGolem(level, player);
            return;
        }
        if (SUMMON_WATER_GOLEM_KEY.equals(spellKey)) {
            tryCastSummonWaterGolem(level, player, stack);
            return;
        }
        // Summon Water: places a water source block on top of the crosshair block
        if (SUMMON_WATER_KEY.equals(spellKey)) {
            tryCastSummonWater(level, player, stack);
            return;
        }
        // Frost Bite: freeze beam – slowness + inverted jump boost on every entity in the beam
        if (FROST_BITE_KEY.equals(spellKey)) {
            tryCastFrostBite(level, player, stack);
            return;
        }
        // Icicle Shot: ice beam – 5 damage, 5 mana
        if (ICICLE_SHOT_KEY.equals(spellKey)) {
            tryCastIcicleShot(level, player, stack);
            return;
        }
        // Scalding Spout: scalding beam – Scalded on the first target, 9 mana
        if (SCALDING_SPOUT_KEY.equals(spellKey)) {
            tryCastScaldingSpout(level, player, stack);
            return;
        }
        // Geyser: 4 mana
        if (GEYSER_KEY.equals(spellKey)) {
            tryCastGeyser(level, player, stack);
            return;
        }
        // Soaked Sprint: 15 mana
        if (SOAKED_SPRINT_KEY.equals(spellKey)) {
            tryCastSoakedSprint(level, player, stack);
            return;
        }
        // Rebreathe: toggles Rebreathe, 5 mana
        if (REBREATHE_KEY.equals(spellKey)) {
            tryCastRebreathe(level, player, stack);
            return;
        }
        // Water Jet: water beam, 1 mana, no cooldown
        if (WATER_JET_KEY.equals(spellKey)) {
            tryCastWaterJet(level, player);
            return;
        }
        // Weather Wizard: toggle rain/clear, 10 mana, 100 tick cooldown
        if (WEATHER_WIZARD_KEY.equals(spellKey)) {
            tryCastWeatherWizard(level, player, stack);
            return;
        }
        // Freeze: freeze a 7-block radius around the crosshair block, 15 mana, 150 tick cooldown
        if (FREEZE_KEY.equals(spellKey)) {
            tryCastFreeze(level, player, stack);
            return;
        }
            if (BUBBLE_RISE_KEY.equals(spellKey)) {
                tryCastBubbleRise(level, player, stack);
                return;
            }
            if (SLICK_STITCHES_KEY.equals(spellKey)) {
                tryCastSlickStitches(level, player, stack);
                return;
            }
            if (SPINAL_SIPHON_KEY.equals(spellKey)) {
                tryCastSpinalSiphon(level, player, stack);
                return;
            }
        } finally {
            WaterSpellCastState.end();
        }
    }

    // ===== Slick Stitches =====
    private static void tryCastSlickStitches(Level level, Player player, ItemStack stack) {
        // Server-only. Mana is spent and the cast time stored before SlickStitchesEvents.start
        // runs, so the effect begins only after payment.
        if (!(level instanceof ServerLevel sl)) return;
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(SLICK_STITCHES_KEY),
                SLICK_STITCHES_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SLICK_STITCHES_MANA_COST)) return;

        ManaEvents.useMana(player, SLICK_STITCHES_MANA_COST);
        // Adds to now the amount by which Cursed Steel lengthens 2400 ticks. If
        // scaleDuration(2400) returned 3600, the saved time would be now + 1200; with no scaling
        // it is exactly now.
        int extra = CursedSteelState.scaleDuration(2_400) - 2_400;
        cds.m_128356_(SLICK_STITCHES_KEY, now + extra);
        // The compound is written back because reading a missing compound returns a detached empty
        // one. Without this step the first cast time would be dropped. Every spell method below
        // relies on the same write-back.
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
        SlickStitchesEvents.start(player);

        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11878_, player.m_5720_(), 1.0f, 1.4f);
        sl.m_8767_(ParticleTypes.f_123772_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                40, 0.6, 0.8, 0.6, 0.05);
    }

    private static void tryCastSpinalSiphon(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel sl)) return;
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(SPINAL_SIPHON_KEY),
                SPINAL_SIPHON_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SPINAL_SIPHON_MANA_COST)) return;

        // Victims must be alive and must differ from the caster both by reference and by UUID. The
        // squared-distance test trims the 50-block box to a sphere.
        List<LivingEntity> victims = sl.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(SPINAL_SIPHON_RADIUS),
                e -> e != player && e.m_6084_()
                        && !e.m_20148_().equals(player.m_20148_())
                        && e.m_20280_(player) <= SPINAL_SIPHON_RADIUS * SPINAL_SIPHON_RADIUS);
        // With no one in range, neither mana nor cooldown is spent.
        if (victims.isEmpty()) return;
        ManaEvents.useMana(player, SPINAL_SIPHON_MANA_COST);
        cds.m_128356_(SPINAL_SIPHON_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);

        for (LivingEntity v : victims) {
            // Each victim's fatigue goes through ModEffectStacking under one shared key, and a
            // particle puff appears at the victim's head height.
            ModEffectStacking.grant(v, "water_spinal_siphon_fatigue",
                    new MobEffectInstance(MobEffects.f_19599_,
                    SPINAL_SIPHON_FATIGUE_TICKS, SPINAL_SIPHON_FATIGUE_AMPLIFIER));
            sl.m_8767_(ParticleTypes.f_123774_,
                    v.m_20185_(), v.m_20186_() + v.m_20206_(), v.m_20189_(),
                    5, 0.2, 0.2, 0.2, 0.05);
        }
        // The caster's haste scales with the victim count. For example, 3 victims give 3 × 1200 =
        // 3600 ticks at amplifier 2, and 200 victims give 240000 ticks at the capped amplifier
        // 127.
        int n = victims.size();
        ModEffectStacking.grant(player, "water_spinal_siphon_haste",
                new MobEffectInstance(MobEffects.f_19598_,
                SPINAL_SIPHON_HASTE_TICKS_PER * n,
                Math.min(n, MAX_EFFECT_LEVEL) - 1));
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11880_, player.m_5720_(), 1.0f, 1.2f);
    }

    // ===== Water Jet implementation =====
    // Single-tick water beam: up to 30 blocks, first living entity hit, 1 mana, no cooldown.
    private static void tryCastWaterJet(Level level, Player player) {
        // Server-only and without a cooldown. Mana is checked before the jet and spent after it,
        // whether or not anything is hit.
        if (!(level instanceof ServerLevel sl)) return;
        if (!ManaEvents.hasMana(player, WATER_JET_MANA_COST)) return;
        castWaterJet(player, sl);
        ManaEvents.useMana(player, WATER_JET_MANA_COST);
    }

    private static void castWaterJet(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 look  = player.m_20154_();

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1.0f, 1.0f);

        ParticleBatch b = new ParticleBatch(level);
        // Places 60 particle points 0.5 apart, from the eye out to 29.5 blocks, and sends them in
        // one batch. The other beam spells use the same loop.
        for (double t = 0; t < WATER_JET_RANGE; t += 0.5) {
            Vec3 pos = start.m_82549_(look.m_82490_(t));
            b.add(ParticleTypes.f_123769_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        b.send();

        // Blocks do not stop the beam, so the nearest living entity along the line is hit even
        // behind a wall.
        LivingEntity target = getFirstBeamTarget(player, level, start, look, WATER_JET_RANGE);
        if (target != null) {
            // Wildfire targets take double damage, on top of the shared spell damage multiplier.
            float wMul = target instanceof WildfireEntity ? 2.0f : 1.0f;
            target.m_6469_(ModDamageSources.spellSource(level, player), WATER_JET_DAMAGE * ModDamageSources.damageMultiplier() * wMul);
        }
    }

    // ===== Weather Wizard implementation =====
    // Toggle world weather: if raining, clear it; if clear, make it rain.
    // Duration 6000 ticks scaled by Cursed Steel. Cost 10 mana, 100 tick cooldown.
    private static void tryCastWeatherWizard(Level level, Player player, ItemStack stack) {
        // No server check is made here. castWeatherWizard itself changes weather only on a server
        // level.
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(WEATHER_WIZARD_KEY), WEATHER_WIZARD_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, WEATHER_WIZARD_MANA_COST)) return;
        // Captured before the toggle so the Acid Tome weather starts only on a change from clear
        // to rain, and never when rain is cleared.
        boolean wasRaining = level.m_46471_();
        castWeatherWizard(level);
        ManaEvents.useMana(player, WEATHER_WIZARD_MANA_COST);
        if (!wasRaining && level.m_46471_() && level instanceof ServerLevel sl
                && AcidTomePassiveState.isActiveThisCast()) {
            AcidTomeWeatherEvents.start(sl, now,
                    CursedSteelState.scaleDuration(6_000), player);
        }
        cds.m_128356_(WEATHER_WIZARD_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    private static void castWeatherWizard(Level level) {
        if (!(level instanceof ServerLevel sl)) return;
        // Both branches use the same Cursed Steel scaled duration, and thunder is off in either
        // case.
        int ticks = CursedSteelState.scaleDuration(6_000);
        if (level.m_46471_()) {
            // Clear weather
            sl.m_8606_(ticks, 0, false, false);
        } else {
            // Rain
            sl.m_8606_(0, ticks, true, false);
        }
    }

    // ===== Freeze implementation =====
    // Raycast the block the player is facing.
    // Converts water, lava, soul lava and milk within 7 blocks of that position
    // (14 with Cursed Steel). Cost 15 mana. 150 tick cooldown.
    private static void tryCastFreeze(Level level, Player player, ItemStack stack) {
        // Server-only. The raycast runs before the cooldown and mana checks, so aiming at nothing
        // costs nothing.
        if (!(level instanceof ServerLevel sl)) return;

        // Raycast to find the facing block; no hit → no cast
        BlockHitResult hit = getFreezeHit(player, sl);
        if (hit == null) return;

        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(FREEZE_KEY), FREEZE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, FREEZE_MANA_COST)) return;

        castFreeze(player, sl, hit);
        ManaEvents.useMana(player, FREEZE_MANA_COST);
        cds.m_128356_(FREEZE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    /**
     * Casts a ray from the eye 30 blocks along the look direction. Fluid.ANY lets the ray stop on
     * water or lava surfaces, so liquids can be aimed at directly.
     */
    private static BlockHitResult getFreezeHit(Player player, ServerLevel level) {
        net.minecraft.world.phys.Vec3 eye = player.m_146892_();
        net.minecraft.world.phys.Vec3 dir = player.m_20154_();
        net.minecraft.world.phys.Vec3 end = eye.m_82549_(dir.m_82490_(FREEZE_RANGE));
        BlockHitResult result = level.m_45547_(new ClipContext(
                eye, end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY,
                player));
        // Only a block hit counts. A miss returns null, and tryCastFreeze then ends without a
        // cost.
        return result.m_6662_() == HitResult.Type.BLOCK ? result : null;
    }

    private static void castFreeze(Player player, ServerLevel level, BlockHitResult hit) {
        // Freeze beam visual, same ice beam effect as frost bite but without entity effects
        Vec3 start = player.m_146892_();
        Vec3 look  = player.m_20154_();

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11983_, player.m_5720_(), 1.0f, 1.0f);

        ParticleBatch b = new ParticleBatch(level);
        for (double t = 0; t < FREEZE_RANGE; t += 0.5) {
            Vec3 pos = start.m_82549_(look.m_82490_(t));
            b.add(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        b.send();

        // Convert liquids around hit position
        BlockPos center = hit.m_82425_();
        // Cursed Steel doubles the radius from 7 to 14. That widens the scanned cube from 15³ =
        // 3375 positions to 29³ = 24389.
        int freezeRadius = CursedSteelState.isActiveFor(player) ? FREEZE_RADIUS * 2 : FREEZE_RADIUS;
        int radiusSq = freezeRadius * freezeRadius;
        for (int dx = -freezeRadius; dx <= freezeRadius; dx++) {
            for (int dy = -freezeRadius; dy <= freezeRadius; dy++) {
                for (int dz = -freezeRadius; dz <= freezeRadius; dz++) {
                    // Keeps a sphere inside the cube. With radius 7 the bound is 49, so (7,0,0)
                    // gives 49 and passes, while (5,5,0) gives 50 and is skipped.
                    if (dx * dx + dy * dy + dz * dz > radiusSq) continue;
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    // Each listed liquid block is replaced by its own solid counterpart with flag
                    // 3. The check is on the block type, so source and flowing states match alike,
                    // and all other blocks are left as they are.
                    if (state.m_60713_(Blocks.f_49990_)) {
                        level.m_7731_(pos, Blocks.f_50568_.m_49966_(), 3);
                    } else if (state.m_60713_(Blocks.f_49991_)) {
                        level.m_7731_(pos, Blocks.f_50080_.m_49966_(), 3);
                    } else if (state.m_60713_(ModBlocks.SOUL_LAVA_BLOCK.get())) {
                        level.m_7731_(pos, Blocks.f_50723_.m_49966_(), 3);
                    } else if (state.m_60713_(ModBlocks.MILK_BLOCK.get())) {
                        // Liquid milk → Iced Cream
                        level.m_7731_(pos, ModBlocks.ICED_CREAM.get().m_49966_(), 3);
                    }
                }
            }
        }
    }

    // ===== Bubble Rise implementation =====
    // Beam that starts Bubble Rise on the closest entity of any kind in its path.
    // No mana cost, 1200 tick cooldown.
    private static void tryCastBubbleRise(Level level, Player player, ItemStack stack) {
        // Server-only. Only the cooldown is checked: this spell has no mana step.
        if (!(level instanceof ServerLevel sl)) return;
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(BUBBLE_RISE_KEY), BUBBLE_RISE_COOLDOWN_TICKS)) return;
        castBubbleRise(player, sl);
        cds.m_128356_(BUBBLE_RISE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    private static void castBubbleRise(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 look  = player.m_20154_();

        ParticleBatch b = new ParticleBatch(level);
        for (double t = 0; t < BUBBLE_RISE_RANGE; t += 0.5) {
            Vec3 pos = start.m_82549_(look.m_82490_(t));
            b.add(ParticleTypes.f_123795_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        b.send();

        // Any entity type can be the target, including non-living ones. Only living targets also
        // receive the Acid Tome passive.
        Entity target = getFirstBeamTargetAny(player, level, start, look, BUBBLE_RISE_RANGE);
        if (target != null) {
            BubbleRiseEvents.start(target);
            if (target instanceof LivingEntity livingTarget) {
                grantAcidTomePassive(livingTarget);
            }
        }
    }

    // ===== Rebreathe (own cd bucket) =====
    private static void tryCastRebreathe(Level level, Player player, ItemStack stack) {
        // Rebreathe is a toggle, so the cooldown and mana apply both when it is switched on and
        // when it is switched off. The passive burst covers a 3-block radius around the caster.
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(REBREATHE_KEY), REBREATHE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, REBREATHE_MANA_COST)) return;
        RebreatheEvents.toggle(player);
        ManaEvents.useMana(player, REBREATHE_MANA_COST);
        if (level instanceof ServerLevel sl) grantAcidTomePassiveBurst(player, sl, 3.0);
        cds.m_128356_(REBREATHE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    // ===== Soaked Sprint (own cd bucket) =====
    private static void tryCastSoakedSprint(Level level, Player player, ItemStack stack) {
        // Same order as Rebreathe: cooldown, then mana, then the effect, then the spend, the
        // 3-block passive burst and the cast time.
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(SOAKED_SPRINT_KEY), SOAKED_SPRINT_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SOAKED_SPRINT_MANA_COST)) return;
        SoakedSprintEvents.apply(player);
        ManaEvents.useMana(player, SOAKED_SPRINT_MANA_COST);
        if (level instanceof ServerLevel sl) grantAcidTomePassiveBurst(player, sl, 3.0);
        cds.m_128356_(SOAKED_SPRINT_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    // ===== Geyser (own cd bucket) =====
    private static void tryCastGeyser(Level level, Player player, ItemStack stack) {
        // Same order as Rebreathe: cooldown, then mana, then the effect, then the spend, the
        // 3-block passive burst and the cast time.
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(GEYSER_KEY), GEYSER_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, GEYSER_MANA_COST)) return;
        GeyserEvents.start(player);
        ManaEvents.useMana(player, GEYSER_MANA_COST);
        if (level instanceof ServerLevel sl) grantAcidTomePassiveBurst(player, sl, 3.0);
        cds.m_128356_(GEYSER_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    // ===== Scalding Spout =====
    // Single-tick water beam (1180 tick cooldown). First living entity hit gains Scalded.
    // Cutoff range: 30 blocks.
    private static void tryCastScaldingSpout(Level level, Player player, ItemStack stack) {
        // Server-only. Mana and cooldown are spent after the spout, whether or not a target is
        // found.
        if (!(level instanceof ServerLevel sl)) return;
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(SCALDING_SPOUT_KEY), SCALDING_SPOUT_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SCALDING_SPOUT_MANA_COST)) return;
        castScaldingSpout(player, sl);
        ManaEvents.useMana(player, SCALDING_SPOUT_MANA_COST);
        cds.m_128356_(SCALDING_SPOUT_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    private static void castScaldingSpout(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 look  = player.m_20154_();

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11937_, player.m_5720_(), 1.0f, 1.0f);

        ParticleBatch b = new ParticleBatch(level);
        for (double t = 0; t < SCALDING_SPOUT_RANGE; t += 0.5) {
            Vec3 pos = start.m_82549_(look.m_82490_(t));
            b.add(ParticleTypes.f_123769_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        b.send();

        // Find first living entity in the beam path
        LivingEntity target = getFirstBeamTarget(player, level, start, look, SCALDING_SPOUT_RANGE);
        // Only the first living entity hit is scalded, and the beam ends there.
        if (target != null) {
            ScaldedEvents.apply(target);
            grantAcidTomePassive(target);
        }
    }

    // ===== Icicle Shot =====
    // Single-tick ice beam (5s cooldown). First living entity hit takes 5 damage.
    // Cutoff range: 30 blocks.
    private static void tryCastIcicleShot(Level level, Player player, ItemStack stack) {
        // Server-only. Mana and cooldown are spent after the shot, whether or not anything is hit.
        if (!(level instanceof ServerLevel sl)) return;
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(ICICLE_SHOT_KEY), ICICLE_SHOT_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, ICICLE_SHOT_MANA_COST)) return;
        castIcicleShot(player, sl);
        ManaEvents.useMana(player, ICICLE_SHOT_MANA_COST);
        cds.m_128356_(ICICLE_SHOT_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    private static void castIcicleShot(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 look  = player.m_20154_();

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11687_, player.m_5720_(), 1.0f, 1.0f);

        ParticleBatch b = new ParticleBatch(level);
        for (double t = 0; t < ICICLE_SHOT_RANGE; t += 0.5) {
            Vec3 pos = start.m_82549_(look.m_82490_(t));
            b.add(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        b.send();

        // Uses the same first-hit search as Water Jet. Wildfire targets again take double damage.
        LivingEntity target = getFirstBeamTarget(player, level, start, look, ICICLE_SHOT_RANGE);
        if (target != null) {
            float wMul = target instanceof WildfireEntity ? 2.0f : 1.0f;
            target.m_6469_(ModDamageSources.spellSource(level, player), ICICLE_SHOT_DAMAGE * ModDamageSources.damageMultiplier() * wMul);
        }
    }

    // ===== Beam helper =====
    // Returns the closest living entity hit along the beam's path (or a Perfect Lie fallback), or null.
    private static LivingEntity getFirstBeamTarget(Player player, ServerLevel level,
                                                   Vec3 start, Vec3 look, double range) {
        Vec3 end = start.m_82549_(look.m_82490_(range));
        // The search box spans the whole segment and is grown by 1 block, or by 3 while False God
        // is active. A wider box only gathers more candidates; the segment test below still
        // decides a hit.
        AABB searchBox = new AABB(start, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        LivingEntity closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, searchBox)) {
            if (entity == player) continue;
            // A candidate counts only if the segment crosses its bounding box grown by 0.3.
            // Entities beside the beam are dropped even when they lie inside the search box.
            if (entity.m_20191_().m_82400_(0.3).m_82371_(start, end).isEmpty()) continue;
            // The nearest candidate is chosen by squared distance from the eye, so the list order
            // from the query has no effect.
            double distSq = entity.m_20275_(start.f_82479_, start.f_82480_, start.f_82481_);
            if (distSq < closestDistSq) { closestDistSq = distSq; closest = entity; }
        }
        // A Perfect Lie fallback is used only when nothing real was hit and the state guarantees a
        // hit for this cast.
        if (closest == null && PerfectLieState.isGuaranteedThisCast()) {
            closest = PerfectLieState.fallbackTarget(player, level, range);
        }
        return closest;
    }

    // Like getFirstBeamTarget but returns the closest entity of any kind (including non-living).
    private static Entity getFirstBeamTargetAny(Player player, ServerLevel level,
                                                Vec3 start, Vec3 look, double range) {
        // The query excludes the caster by passing it in and accepts every other entity. This
        // variant has no Perfect Lie fallback.
        Vec3 end = start.m_82549_(look.m_82490_(range));
        AABB searchBox = new AABB(start, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        Entity closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (Entity entity : level.m_6249_(player, searchBox, e -> true)) {
            if (entity.m_20191_().m_82400_(0.3).m_82371_(start, end).isEmpty()) continue;
            double distSq = entity.m_20275_(start.f_82479_, start.f_82480_, start.f_82481_);
            if (distSq < closestDistSq) { closestDistSq = distSq; closest = entity; }
        }
        return closest;
    }

    // ===== Frost Bite =====
    // Freeze beam; applies slowness and inverted jump boost for 300 ticks to every living
    // entity in the beam within 30 blocks. Bosses only get 40 ticks.
    private static void tryCastFrostBite(Level level, Player player, ItemStack stack) {
        // Server-only. The cooldown and mana are spent even when the beam hits no one.
        if (!(level instanceof ServerLevel sl)) return;
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(FROST_BITE_KEY), FROST_BITE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, FROST_BITE_MANA_COST)) return;
        castFrostBite(player, sl);
        ManaEvents.useMana(player, FROST_BITE_MANA_COST);
        cds.m_128356_(FROST_BITE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    private static void castFrostBite(Player player, ServerLevel level) {
        // The targets are gathered before the sound and particles. Every entity crossed is
        // affected, not just the first.
        List<LivingEntity> targets = getFrostBiteBeamTargets(player, level);

        // Beam particles: frost beam from player to 30 blocks.
        Vec3 start = player.m_146892_();
        Vec3 dir   = player.m_20154_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11983_, player.m_5720_(), 1.0f, 1.0f);
        ParticleBatch b = new ParticleBatch(level);
        for (double t = 0; t < FROST_BITE_BEAM_RANGE; t += 0.5) {
            Vec3 pos = start.m_82549_(dir.m_82490_(t));
            b.add(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        b.send();

        for (LivingEntity t : targets) {
            // Bosses get 40 ticks and everyone else 300, so the frozen ticks set below are 80 or
            // 600.
            int ticks = isBoss(t) ? 20 * 2 : 20 * 15;// shorter duration for bosses
            // Slowness at amplifier 10 and jump boost at amplifier −10 go through
            // ModEffectStacking under fixed keys.
            ModEffectStacking.grant(t, "water_tome_freeze_slowness", new MobEffectInstance(MobEffects.f_19597_, ticks, 10));
            ModEffectStacking.grant(t, "water_tome_freeze_jump_boost", new MobEffectInstance(MobEffects.f_19603_, ticks, -10));
            // Frozen ticks are set to twice the effect duration.
            t.m_146917_(ticks * 2);
            grantAcidTomePassive(t);
        }
    }

    // Returns every living entity hit by the frost bite beam.
    private static List<LivingEntity> getFrostBiteBeamTargets(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 look  = player.m_20154_();
        Vec3 end   = start.m_82549_(look.m_82490_(FROST_BITE_BEAM_RANGE));
        // Uses the same box growth and 0.3 segment test as getFirstBeamTarget. Every entity that
        // passes is kept, in no particular order, and blocks do not stop the beam.
        AABB searchBox = new AABB(start, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        List<LivingEntity> hit = new ArrayList<>();
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, searchBox)) {
            if (entity == player) continue;
            if (entity.m_20191_().m_82400_(0.3).m_82371_(start, end).isPresent()) hit.add(entity);
        }
        return hit;
    }

    /**
     * Any entity of these classes, or of the type compared by the type check, gets the short Frost
     * Bite duration.
     */
    private static boolean isBoss(LivingEntity entity) {
        return entity instanceof WitherBoss
                || entity instanceof ElderGuardian
                || entity instanceof Warden
                || entity.m_6095_() == EntityType.f_20565_; // Ender Dragon
    }

    // ===== Summon Water =====
    // Places a permanent water source block above the block the crosshair points at (up to 30 blocks).
    // 1 mana, 2s cooldown (TAG_COOLDOWNS), only into an air block.
    private static void tryCastSummonWater(Level level, Player player, ItemStack stack) {
        // Server-only. The target cell must be air before the cooldown or mana is checked.
        if (!(level instanceof ServerLevel sl)) return;
        BlockPos targetPos = getCrosshairBlock(player);
        // Water goes in the cell above the block that was found. If the ray only reached open air,
        // this is the cell above the 30-block point.
        BlockPos place = targetPos.m_7494_();
        if (!level.m_8055_(place).m_60795_()) return;
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(SUMMON_WATER_KEY), SUMMON_WATER_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SUMMON_WATER_MANA_COST)) return;
        castSummonWater(player, sl, place);
        ManaEvents.useMana(player, SUMMON_WATER_MANA_COST);
        cds.m_128356_(SUMMON_WATER_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    private static void castSummonWater(Player player, ServerLevel level, BlockPos place) {
        level.m_7731_(place, net.minecraft.world.level.block.Blocks.f_49990_.m_49966_(), 3);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11917_, player.m_5720_(), 1.0f, 1.0f);
        // With the Acid Tome passive active, this also opens a 100-tick lingering zone centred on
        // the new water block and tagged with the caster's UUID.
        if (AcidTomePassiveState.isActiveThisCast()) {
            AcidTomeLingeringZones.start(level, Vec3.m_82512_(place), level.m_46467_(), 20 * 5, player.m_20148_());
        }
    }

    // Returns the first non-air block along the ray from the player's eye.
    private static BlockPos getCrosshairBlock(Player player) {
        Vec3 start = player.m_146892_();
        Vec3 look  = player.m_20154_();
        // Takes 59 samples from 1 to 30 blocks in 0.5-block steps. The first sample whose block is
        // not air is returned.
        for (double t = 1.0; t <= 30.0; t += 0.5) {
            BlockPos bp = BlockPos.m_274446_(start.m_82549_(look.m_82490_(t)));
            if (!player.m_9236_().m_8055_(bp).m_60795_()) return bp;
        }
        // When every sample is air, the cell at 30 blocks is returned even though it is air.
        return BlockPos.m_274446_(start.m_82549_(look.m_82490_(30.0)));
    }

    // ===== Summon Water Golem =====
    // Summons a Water Golem owned by the caster. 20 mana, 5-minute cooldown.
    private static void tryCastSummonWaterGolem(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel sl)) return;
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(SUMMON_WATER_GOLEM_KEY), SUMMON_WATER_GOLEM_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SUMMON_WATER_GOLEM_MANA_COST)) return;
        // The cast may return early if the entity fails to be created, but mana and the cast time
        // are still recorded afterwards.
        castSummonWaterGolem(sl, player);
        ManaEvents.useMana(player, SUMMON_WATER_GOLEM_MANA_COST);
        cds.m_128356_(SUMMON_WATER_GOLEM_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    private static void castSummonWaterGolem(ServerLevel level, Player player) {
        WaterGolem golem = ModEntities.WATER_GOLEM.get().m_20615_(level);
        if (golem == null) return;
        golem.setOwner(player);
        golem.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), 0);
        // Cursed Steel doubles the base maximum health and then heals the golem to that new
        // maximum, so it spawns at full health.
        if (CursedSteelState.isActiveFor(player)) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance maxHealth =
                    golem.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_);
            if (maxHealth != null) {
                maxHealth.m_22100_(maxHealth.m_22115_() * 2);
                golem.m_21153_(golem.m_21233_());
            }
        }
        if (AcidTomePassiveState.isActiveThisCast()) {
            // With the Acid Tome passive active, the golem is marked with a persistent boolean
            // flag.
            golem.getPersistentData().m_128379_("GoldswandsAcidTomeBlessed", true);
        }
        // The golem is added only after its owner, position, health and flag are set, so it enters
        // the world fully configured.
        level.m_7967_(golem);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12278_, player.m_5720_(), 1.0f, 1.0f);
    }

    // ===== Summon Ice Golem =====
    private static void tryCastSummonIceGolem(Level level, Player player) {
        // Server-only. A caster whose golems are still alive cannot summon again.
        if (!(level instanceof ServerLevel sl)) return;
        if (IceGolemEvents.hasLivingGolems(sl, player)) return;
        // The cooldown is read from the end time kept by IceGolemEvents, and nothing is written to
        // the stack's cooldown compound.
        if (!CooldownSpeed.isReadyByEnd(level.m_46467_(),
                IceGolemEvents.getCooldownEnd(player), SUMMON_ICE_GOLEM_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SUMMON_ICE_GOLEM_MANA_COST)) return;
        // Mana is spent before the summon, unlike most spells here, where the effect comes first.
        ManaEvents.useMana(player, SUMMON_ICE_GOLEM_MANA_COST);
        IceGolemEvents.summon(sl, player);
    }

    /**
     * Runs on both sides and has no server check. castElderProtection applies the knockback,
     * cleansing and sounds; mana and the cast time follow.
     */
    private static void tryCastElderProtection(Level level, Player player, ItemStack stack) {
        long now = level.m_46467_();
        CompoundTag cds = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cds.m_128454_(ELDER_PROTECTION_KEY), ELDER_PROTECTION_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, ELDER_PROTECTION_MANA_COST)) return;
        castElderProtection(level, player, stack);
        ManaEvents.useMana(player, ELDER_PROTECTION_MANA_COST);
        cds.m_128356_(ELDER_PROTECTION_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
    }

    /**
     * Runs the same effects with no cost or cooldown. The animation counter is written to this
     * throwaway stack rather than to a tome.
     */
    public static void castElderProtectionFree(Level level, Player player) {
        castElderProtection(level, player, new ItemStack(Items.f_42516_));
    }

    private static void castElderProtection(Level level, Player player, ItemStack stack) {
        boolean cursedSteel = CursedSteelState.isActiveFor(player);
        // Cursed Steel doubles both values: a 6-block radius and 1.44 speed instead of 3 blocks
        // and 0.72.
        double radius = cursedSteel ? 6.0 : 3.0;
        double launchSpeed = cursedSteel ? 1.44 : 0.72;
        // Knock back all other entities within the radius
        List<Entity> nearby = level.m_6443_(Entity.class,
                player.m_20191_().m_82400_(radius),
                e -> e != player && e.m_20270_(player) <= (float) radius);

        for (Entity entity : nearby) {
            // Vertical offset is measured between body centres, so targets above or below are
            // pushed along the line between the two bodies.
            double dx = entity.m_20185_() - player.m_20185_();
            double dy = (entity.m_20186_() + entity.m_20206_() * 0.5)
                      - (player.m_20186_() + player.m_20206_() * 0.5);
            double dz = entity.m_20189_() - player.m_20189_();
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // When the two centres coincide, a random horizontal direction with a 0.5 upward part
            // is used. Its length is √1.25 ≈ 1.118 before normalising.
            if (len < 0.01) {
                double angle = player.m_217043_().m_188500_() * 2.0 * Math.PI;
                dx = Math.cos(angle); dy = 0.5; dz = Math.sin(angle);
                len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
            // The direction is normalised, so every entity leaves at exactly launchSpeed whatever
            // its distance.
            entity.m_20334_((dx / len) * launchSpeed, (dy / len) * launchSpeed,
                    (dz / len) * launchSpeed);
            // Marks the velocity change so it is sent to clients.
            entity.f_19864_ = true;
            if (entity instanceof LivingEntity livingEntity) {
                grantAcidTomePassive(livingEntity);
            }
        }

        // Remove ALL harmful effects dynamically so modded debuffs are cleared too
        for (MobEffect effect : ForgeRegistries.MOB_EFFECTS.getValues()) {
            if (effect == ModEffects.STONE_JOINTS.get()) continue;
            // Removes each effect in the harmful category, plus the one extra effect compared here
            // even though it is not in that category.
            if (effect.m_19483_() != MobEffectCategory.HARMFUL
                    && effect != MobEffects.f_19594_) continue;
            player.m_21195_(effect);
        }

        // Cap Stone Joints at half the Stone Skin level (rounded down)
        MobEffectInstance stoneJoints = player.m_21124_(ModEffects.STONE_JOINTS.get());
        if (stoneJoints != null) {
            MobEffectInstance stoneSkin = player.m_21124_(ModEffects.STONE_SKIN.get());
            int stoneSkinLevel = stoneSkin == null ? 0 : stoneSkin.m_19564_() + 1;
            int stoneJointsLevel = stoneJoints.m_19564_() + 1;
            // Levels are amplifier + 1, and the target is half the Stone Skin level rounded down.
            // Stone Skin at amplifier 4 (level 5) gives a target of 2, so Stone Joints at
            // amplifier 3 is replaced at amplifier 1.
            int targetLevel = stoneSkinLevel / 2;
            if (stoneJointsLevel > targetLevel) {
                // A target of 0, which happens with no Stone Skin or with Stone Skin level 1,
                // removes Stone Joints entirely.
                if (targetLevel <= 0) player.m_21195_(ModEffects.STONE_JOINTS.get());
                else {
                    player.m_21195_(ModEffects.STONE_JOINTS.get());
                    // The replacement lasts Integer.MAX_VALUE ticks, so the capped effect stays
                    // until it is removed.
                    player.m_7292_(new MobEffectInstance(ModEffects.STONE_JOINTS.get(),
                            Integer.MAX_VALUE, targetLevel - 1, false, true, true));
                }
            }
        }

        // Reset Warden anger level to zero
        player.m_245217_().ifPresent(WardenSpawnTracker::m_219593_);
        // Reset a custom statistic for the caster
        if (player instanceof ServerPlayer sp) {
            // Only a server player has statistics to reset, hence the type check.
            sp.m_7166_(Stats.f_12988_.m_12902_(Stats.f_12992_));
        }

        // Grant Fire Resistance for 2 seconds
        ModEffectStacking.grant(player, "water_tome_elder_protection_fire_resistance",
                new MobEffectInstance(MobEffects.f_19607_, 2 * 20, 0));

        // Extinguish fire blocks and put out nearby fire entities (2-block radius)
        extinguishFireAround(level, player, 2.0);

        // Forcefield sound
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11880_, player.m_5720_(), 2.0f, 0.8f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11778_, player.m_5720_(), 2.0f, 0.7f);

        // Trigger the forcefield animation
        stack.m_41784_().m_128405_(TAG_FORCE_FIELD_TICKS, FORCE_FIELD_ANIM);
    }

    /**
     * Public and takes any entity as the centre. The same radius drives both the block sphere and
     * the box for the entity pass.
     */
    public static void extinguishFireAround(Level level, Entity center, double radius) {
        BlockPos originPos = center.m_20183_();
        int r = (int) Math.ceil(radius);
        double radiusSqr = radius * radius;
        // Walks the cube of side 2r + 1 around the centre's block position. A radius of 2.0 gives
        // a 5×5×5 cube trimmed by the distance test.
        for (BlockPos pos : BlockPos.m_121940_(
                originPos.m_7918_(-r, -r, -r), originPos.m_7918_(r, r, r))) {
            if (originPos.m_123331_(pos) > radiusSqr) continue;
            BlockState state = level.m_8055_(pos);
            if (state.m_60713_(Blocks.f_50083_)
             || state.m_60713_(Blocks.f_50084_)) {
                // The iterator reuses one mutable position, so an immutable copy is taken before
                // it is handed to setBlock.
                level.m_7731_(pos.m_7949_(),
                        Blocks.f_50016_.m_49966_(), 11);
            }
        }
        // This pass uses a box, not a sphere. Every living entity in it, including the centre
        // entity if it is living, has fire cleared and Eternal Burn cured.
        for (LivingEntity nearby : level.m_45976_(LivingEntity.class,
                center.m_20191_().m_82400_(radius))) {
            if (nearby.m_6060_()) {
                nearby.m_20095_();
            }
            ElementalBattleaxeEvents.cureEternalBurn(nearby);
        }
    }

    /**
     * Server-side driver of the Elder Protection ring. It runs each tick while the stack sits in
     * an inventory, and only while the counter is positive.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        if (level.m_5776_()) return;
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(TAG_FORCE_FIELD_TICKS)) return;
        int ticksLeft = stack.m_41783_().m_128451_(TAG_FORCE_FIELD_TICKS);
        if (ticksLeft <= 0) return;
        // The counter is not lowered for a non-living holder, so the animation pauses until a
        // living entity holds the stack.
        if (!(entity instanceof LivingEntity caster)) return;

        // Expand the knockback front each tick
        double prevProgress = (double)(FORCE_FIELD_ANIM - ticksLeft) / FORCE_FIELD_ANIM;
        ticksLeft--;
        double progress = (double)(FORCE_FIELD_ANIM - ticksLeft) / FORCE_FIELD_ANIM;
        stack.m_41784_().m_128405_(TAG_FORCE_FIELD_TICKS, ticksLeft);

        double prevR = prevProgress * FORCE_FIELD_RADIUS;
        // curR is clamped to at least 0.5. The first tick's band is therefore [0, 1.0] instead of
        // [0, 0.9], and the last tick's is [7.6, 8.5].
        double curR  = Math.max(0.5, progress * FORCE_FIELD_RADIUS);

        // Push entities that just entered the expanding ring (have closest edge within [prevR, curR+0.5])
        for (LivingEntity target : level.m_45976_(LivingEntity.class,
                caster.m_20191_().m_82400_(curR + 0.5))) {
            if (target == caster) continue;
            double dist = target.m_20270_(caster);
            // Only entities whose distance falls in the band moved across this tick are pushed.
            // Each one is struck about once as the front passes it.
            if (dist < prevR || dist > curR + 0.5) continue;
            // The offset runs from the target toward the caster. The standard knockback call
            // pushes opposite to the given direction, so targets are driven away from the caster.
            double dx = caster.m_20185_() - target.m_20185_();
            double dz = caster.m_20189_() - target.m_20189_();
            // When the target is almost on the caster horizontally, a random horizontal direction
            // stands in.
            if (dx * dx + dz * dz < 0.01) {
                double angle = caster.m_217043_().m_188500_() * 2.0 * Math.PI;
                dx = -Math.cos(angle); dz = -Math.sin(angle);
            }
            target.m_147240_(1.5, dx, dz);
            // Adds 0.5 upward velocity on top of the horizontal knockback.
            target.m_20256_(target.m_20184_().m_82520_(0.0, 0.5, 0.0));
        }

        // Particle shell at the current radius
        if (level instanceof ServerLevel sl) {
            double cx = caster.m_20185_();
            double cy = caster.m_20186_() + 1.0;
            double cz = caster.m_20189_();
            ParticleBatch b = new ParticleBatch(sl);
            // Nine horizontal rings from −curR to +curR. With curR 8, dy takes steps of 2, and the
            // points per ring run from 1 at the poles to 24 at the equator.
            int rings = 4;
            for (int ri = -rings; ri <= rings; ri++) {
                double dy = ri * curR / rings;
                double rxy = Math.sqrt(Math.max(0, curR * curR - dy * dy));
                // Points scale at about three per block of ring radius. At least one is kept so
                // the poles, where rxy is 0, still show a particle.
                int npts = Math.max(1, (int)(rxy * 3));
                for (int i = 0; i < npts; i++) {
                    double theta = 2.0 * Math.PI * i / npts;
                    double px = cx + rxy * Math.cos(theta);
                    double pz = cz + rxy * Math.sin(theta);
                    b.add(ParticleTypes.f_123769_, px, cy + dy, pz, 2, 0.2, 0.2, 0.2, 0.02);
                }
            }
            b.send();
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // The element restriction line is always shown first, even when no spells are learned.
        tooltip.add(Component.m_237115_("item.goldswands.water_tome.element_restriction")
                .m_130940_(ChatFormatting.DARK_AQUA));
        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.water_tome.empty")
                    .m_130940_(ChatFormatting.DARK_AQUA));
            return;
        }
        tooltip.add(Component.m_237115_("item.goldswands.water_tome.spells_header")
                .m_130940_(ChatFormatting.DARK_AQUA));
        for (String key : learned) {
            // Blank pages resolve their own name; other keys use the spell item's name.
            Component name = BlankSpellUtil.resolveName(key);
            // tryParse returns null for an unparseable key, and the raw key is then shown as
            // literal text. A parsed key uses the registered item's name when one is found.
            if (name == null) {
                net.minecraft.resources.ResourceLocation rl =
                        net.minecraft.resources.ResourceLocation.m_135820_(key);
                net.minecraft.world.item.Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl)
                        ? ForgeRegistries.ITEMS.getValue(rl) : null;
                name = item != null ? item.m_41466_() : Component.m_237113_(key);
            }
            // Each spell name is indented by two spaces and shown in gray under the header.
            tooltip.add(Component.m_237113_("  ")
                    .m_7220_(name)
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
