/*
 * Implements a spell tome item whose learned spells, selected index and per-spell last-cast ticks
 * all live in the ItemStack's tag, so one item instance serves every tome. The static tryCast
 * entry point resolves the selected key, sends SOUL spells registered elsewhere to
 * ElementalForeignSpells, and otherwise dispatches to one tryCast method per spell. Each tryCast
 * method checks readiness (a tag timestamp or state held by an events class), then mana, then
 * spends and records the cast. Its cast helper does the world work: beam targeting, effects,
 * damage, teleports and particle lines. Tooltip, mana-cost and cooldown lookups read the same tag
 * keys and constants.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.entity.AirGolemEntity;
import com.allenia.goldswands.entity.DracosisAllies;
import com.allenia.goldswands.entity.EarthGolem;
import com.allenia.goldswands.entity.ElectricGolemEntity;
import com.allenia.goldswands.entity.FireGolemEntity;
import com.allenia.goldswands.entity.HellishResearcherEntity;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.entity.NecroticGolemEvents;
import com.allenia.goldswands.entity.NecroticSkeletonGolem;
import com.allenia.goldswands.entity.NecroticWitherSkeletonGolem;
import com.allenia.goldswands.entity.NecroticZombieGolem;
import com.allenia.goldswands.entity.PsychoResearcher;
import com.allenia.goldswands.entity.UndeadAllyUtil;
import com.allenia.goldswands.entity.VoidResearcherEntity;
import com.allenia.goldswands.entity.WaterGolem;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Holds no per-stack fields; every mutable spell value is read from and written to the ItemStack
 * passed in, or kept by the events classes it calls.
 */
public class SoulTomeItem extends Item {

    /**
     * Tag key for a list of string entries, each a spell key; getLearnedSpells reads it and
     * withSpellAdded appends to it.
     */
    private static final String TAG_SPELLS      = "LearnedSpells";
    /**
     * Tag key for an int index into the learned list; it is not range-checked on read, so
     * getSelectedSpellKey validates it before use.
     */
    private static final String TAG_SELECTED    = "SelectedSpell";
    /**
     * Tag key for a compound mapping each spell key to the game tick of its last cast; the
     * cooldown checks compare the current tick against that value.
     */
    private static final String TAG_COOLDOWNS   = "SpellCooldowns";

    /**
     * Spell keys are compared against learned entries, which withSpellAdded fills with item
     * registry ids, so each constant must equal the registry id of its spell item for tryCast to
     * dispatch it.
     */
    public static final String WITHER_SKULL_KEY    = "goldswands:wither_skull";
    public static final String GARDEN_OF_DAMNATION_KEY = "goldswands:soul_gardens";
    public static final String NECROTIC_GOLEMS_KEY = "goldswands:necrotic_golems";
    public static final String WITHER_KEY          = "goldswands:wither";
    public static final String SOUL_SWAP_KEY       = "goldswands:soul_swap";
    public static final String DEMON_FISTS_KEY    = "goldswands:demon_fists";
    public static final String ANGELIC_BLESSING_KEY = "goldswands:angelic_blessing";
    public static final String ALLY_CONVERSION_KEY  = "goldswands:ally_conversion";
    public static final String SOUL_TOTEM_KEY       = "goldswands:soul_totem";
    public static final String SOUL_ABSORPTION_KEY  = "goldswands:soul_absorption";
    public static final String SOUL_LASER_KEY       = "goldswands:soul_laser";
    public static final String SOUL_RUPTURE_KEY     = "goldswands:soul_rupture";
    public static final String SOUL_DRAINAGE_KEY    = "goldswands:soul_drainage";
    public static final String SOUL_BURN_KEY        = "goldswands:soul_burn";
    /**
     * Beam lengths in blocks: each beam spell ends at the caster's eye plus the look vector scaled
     * by its range, so 30.0 gives a 30-block segment.
     */
    private static final double SOUL_SWAP_RANGE = 30.0;
    private static final double WITHER_RANGE       = 30.0;
    private static final double ANGELIC_BLESSING_RANGE = 30.0;
    private static final double ALLY_CONVERSION_RANGE = 30.0;
    /**
     * Amount by which the first converted mob's bounding box is inflated when the Cursed Steel
     * jump searches for a second mob.
     */
    private static final double ALLY_CONVERSION_SECOND_TARGET_RADIUS = 16.0;
    /**
     * Length of the direct ray used by pickDirectAbsorbTarget, much shorter than the 30-block
     * beams.
     */
    private static final double SOUL_ABSORPTION_RANGE = 6.0;

    private static final double SOUL_LASER_RANGE = 30.0;
    private static final double SOUL_RUPTURE_RANGE = 30.0;
    private static final int    SOUL_LASER_MANA_COST = 13;
    /**
     * Cooldowns are written in seconds times 20 ticks; 45 * 20 gives 900 ticks between Soul Laser
     * casts.
     */
    private static final int    SOUL_LASER_COOLDOWN_TICKS = 45 * 20;
    private static final int    SOUL_RUPTURE_MANA_COST = 31;
    private static final int    SOUL_RUPTURE_COOLDOWN_TICKS = 60 * 20;
    private static final int    SOUL_DRAINAGE_MANA_COST        = 41;
    private static final int    SOUL_DRAINAGE_COOLDOWN_TICKS   = 30 * 20;
    /**
     * Amount by which the caster's box is inflated on every side to find drainage targets, so the
     * area is a box rather than a sphere.
     */
    private static final double SOUL_DRAINAGE_RANGE            = 10.0;
    private static final int    SOUL_ABSORPTION_MANA_COST      = 37;
    private static final int    SOUL_ABSORPTION_MISS_MANA_COST = 7;  // charged when an absorption fails
    /**
     * Read only by getSpellCooldown; the cast path uses SoulAbsorptionEvents' respawn and miss
     * cooldowns, and getSpellCooldownRemainingTicks reports 0 for this key.
     */
    private static final int    SOUL_ABSORPTION_COOLDOWN_TICKS = 300 * 20;
    private static final int    SOUL_BURN_MANA_COST       = 10;
    private static final int    SOUL_BURN_COOLDOWN_TICKS  = 180 * 20;

    /**
     * Positive and neutral vanilla effects Soul Absorption draws its random
     * bonus from. Durations are applied at the grant site.
     */
    static final MobEffect[] RANDOM_POSITIVE_OR_NEUTRAL_EFFECT_POOL = new MobEffect[] {
            MobEffects.f_19596_,
            MobEffects.f_19598_,
            MobEffects.f_19600_,
            MobEffects.f_19601_,
            MobEffects.f_19603_,
            MobEffects.f_19605_,
            MobEffects.f_19606_,
            MobEffects.f_19607_,
            MobEffects.f_19608_,
            MobEffects.f_19609_,
            MobEffects.f_19611_,
            MobEffects.f_19616_,
            MobEffects.f_19617_,
            MobEffects.f_19618_,
            MobEffects.f_19621_,
            MobEffects.f_19591_,
            MobEffects.f_19592_,
            MobEffects.f_19593_,
            MobEffects.f_19595_,
            MobEffects.f_19619_,
            MobEffects.f_19594_
    };
    /**
     * 3 * 60 * 20 = 3600 ticks; used for the extra bonus granted when the absorbed entity has the
     * one entity type checked in castSoulAbsorption. Player-victim bonuses use a duration of -1
     * instead.
     */
    static final int RANDOM_POSITIVE_OR_NEUTRAL_EFFECT_DURATION_TICKS = 3 * 60 * 20;  // 3 minutes

    /** Effect pool for Soul Burn. */
    static final MobEffect[] SOUL_BURN_EFFECT_POOL = new MobEffect[] {
            MobEffects.f_19596_,
            MobEffects.f_19598_,
            MobEffects.f_19600_,
            MobEffects.f_19603_,
            MobEffects.f_19606_,
            MobEffects.f_19607_,
            MobEffects.f_19608_,
            MobEffects.f_19609_,
            MobEffects.f_19611_,
            MobEffects.f_19621_,
            MobEffects.f_19591_,
            MobEffects.f_19592_,
            MobEffects.f_19593_,
            MobEffects.f_19595_,
            MobEffects.f_19619_
    };

    /**
     * 15 * 20 = 300 ticks of the soul totem effect per cast.
     */
    private static final int  SOUL_TOTEM_DURATION_TICKS = 15 * 20;
    private static final int  SOUL_TOTEM_MANA_COST      = 35;
    private static final int  SOUL_TOTEM_COOLDOWN_TICKS = 300 * 20;
    /**
     * Angelic Blessing has no cooldown constant: its readiness is tracked by
     * AngelicBlessingEvents, and getSpellCooldown reports a literal 600 ticks for it.
     */
    private static final int  ANGELIC_BLESSING_MANA_COST = 30;
    private static final int  ALLY_CONVERSION_MANA_COST = 25;
    /**
     * 3 * 60 * 20 = 3600 ticks; this timer starts only when a conversion succeeds.
     */
    private static final int  ALLY_CONVERSION_COOLDOWN_TICKS = 3 * 60 * 20;
    private static final int WITHER_SKULL_MANA_COST    = 15;
    private static final int WITHER_SKULL_COOLDOWN_TICKS = 20 * 20;
    /**
     * The cheapest and fastest spell here: 5 mana and a 200-tick cooldown.
     */
    private static final int GARDEN_OF_DAMNATION_MANA_COST = 5;
    private static final int GARDEN_OF_DAMNATION_COOLDOWN_TICKS = 10 * 20;
    private static final int NECROTIC_GOLEMS_MANA_COST   = 20;
    /**
     * The summon cooldown is checked against an end tick supplied by NecroticGolemEvents rather
     * than the tome tag, so this value is passed to isReadyByEnd and reported by getSpellCooldown.
     */
    private static final int NECROTIC_GOLEMS_COOLDOWN_TICKS = 60 * 20;
    private static final int SOUL_SWAP_MANA_COST       = 15;
    private static final int SOUL_SWAP_COOLDOWN_TICKS  = 30 * 20;
    private static final int WITHER_MANA_COST          = 10;
    private static final int WITHER_COOLDOWN_TICKS     = 30 * 20;

    private static final int DEMON_FISTS_MANA_COST       = 15;
    /**
     * Reported by getSpellCooldown only; casting readiness comes from DemonFistsEvents, and the
     * remaining-ticks query returns 0 for this key.
     */
    private static final int DEMON_FISTS_COOLDOWN_TICKS  = 3 * 60 * 20;

    /**
     * Outer radius of the rose scatter in blocks; castGardenOfDamnation replaces it with 12.0
     * under Cursed Steel.
     */
    private static final double GARDEN_RADIUS = 6.0;
    /**
     * Columns whose squared horizontal distance is at most 1.0 get no rose: the centre and its
     * four orthogonal neighbours, but not the diagonals (distance squared 2).
     */
    private static final double GARDEN_EXCLUSION_RADIUS = 1.0;
    /**
     * Per-column probability that a rose is attempted; doubled to 0.6 under Cursed Steel.
     */
    private static final double GARDEN_SCATTER_CHANCE = 0.3;

    /**
     * The instance carries no per-tome state; all spell data sits on the ItemStack tag, so one
     * registered instance serves every tome.
     */
    public SoulTomeItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Returns a holder for the held stack without casting anything; spells are cast through
        // the static tryCast.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Nullable
    private static String getSelectedSpellKey(ItemStack stack) {
        // Example: with three learned spells and a stored index of 5, the bounds check fails and
        // null is returned, so tryCast does nothing.
        var learned = getLearnedSpells(stack);
        int idx = getSelectedSpellIndex(stack);
        if (!learned.isEmpty() && idx >= 0 && idx < learned.size()) {
            return learned.get(idx);
        }
        return null;
    }

    /**
     * Casts the selected spell. Foreign SOUL spells are cast through
     * {@link ElementalForeignSpells}; the tome's own spells are cast here.
     */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        // The begin and end calls bracket the whole cast inside try/finally, so endSpellCast runs
        // even if a spell throws part way through.
        ModEffectStacking.beginSpellCast();
        try {
            tryCastBody(level, player, stack);
        } finally {
            ModEffectStacking.endSpellCast();
        }
    }

    private static void tryCastBody(Level level, Player player, ItemStack stack) {
        // A null key means nothing is learned or the index is out of range; the cast ends with no
        // cost.
        String spellKey = getSelectedSpellKey(stack);
        if (spellKey == null) return;

        // Foreign SOUL spells return here, before SpellDamageState.beginCast and the Cursed Steel
        // arming, so neither of those calls is made for them in this method.
        if (ElementalForeignSpells.isForeign(ForeignSpellRegistry.Element.SOUL, spellKey)) {
            ElementalForeignSpells.cast(level, player, stack, spellKey);
            return;
        }

        // Both calls run before every native spell, even one that then fails its cooldown or mana
        // check and does nothing.
        SpellDamageState.beginCast(player);
        CursedSteelState.armElementalMana(player, CursedSteelArmorEvents.wearsSoulManaAmulet(player));
        // Dispatch by exact string match; a learned key that matches no constant falls through
        // every branch and the cast silently does nothing.
        if (WITHER_SKULL_KEY.equals(spellKey)) {
            tryCastWitherSkull(level, player, stack);
        } else if (GARDEN_OF_DAMNATION_KEY.equals(spellKey)) {
            tryCastGardenOfDamnation(level, player, stack);
        } else if (NECROTIC_GOLEMS_KEY.equals(spellKey)) {
            tryCastNecroticGolems(level, player);
        } else if (WITHER_KEY.equals(spellKey)) {
            tryCastWither(level, player, stack);
        } else if (SOUL_SWAP_KEY.equals(spellKey)) {
            tryCastSoulSwap(level, player, stack);
        } else if (DEMON_FISTS_KEY.equals(spellKey)) {
            tryCastDemonFists(level, player, stack);
        } else if (ANGELIC_BLESSING_KEY.equals(spellKey)) {
            tryCastAngelicBlessing(level, player);
        } else if (ALLY_CONVERSION_KEY.equals(spellKey)) {
            tryCastAllyConversion(level, player, stack);
        } else if (SOUL_TOTEM_KEY.equals(spellKey)) {
            tryCastSoulTotem(level, player, stack);
        } else if (SOUL_ABSORPTION_KEY.equals(spellKey)) {
            tryCastSoulAbsorption(level, player);
        } else if (SOUL_LASER_KEY.equals(spellKey)) {
            tryCastSoulLaser(level, player, stack);
        } else if (SOUL_RUPTURE_KEY.equals(spellKey)) {
            tryCastSoulRupture(level, player, stack);
        } else if (SOUL_BURN_KEY.equals(spellKey)) {
            tryCastSoulBurn(level, player);
        } else if (SOUL_DRAINAGE_KEY.equals(spellKey)) {
            tryCastSoulDrainage(level, player, stack);
        }
    }

    private static void tryCastSoulDrainage(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        // The cooldown compound is read from the tome tag; every branch that writes a timestamp
        // stores it back under TAG_COOLDOWNS afterwards, so the new value ends up in the tag
        // whether or not the compound read here was already attached.
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // CooldownSpeed decides readiness from the current tick, the stored last-cast tick (0 when
        // the spell has never been cast) and the base cooldown.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SOUL_DRAINAGE_KEY), SOUL_DRAINAGE_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SOUL_DRAINAGE_MANA_COST)) return;

        // The drain runs before mana is spent and the cooldown recorded, so a cast that finds
        // nobody in range still costs 41 mana and starts the 600-tick cooldown.
        castSoulDrainage(player, serverLevel);
        ManaEvents.useMana(player, SOUL_DRAINAGE_MANA_COST);
        cooldowns.m_128356_(SOUL_DRAINAGE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    /**
     * Drain 20% of each nearby entity's current health and heal the caster
     * for the total. Healing past max health becomes absorption hearts.
     */
    private static void castSoulDrainage(Player player, ServerLevel level) {
        // Inflating the caster's box by 10 on every side gives a box around the caster, not a
        // sphere, so corner targets can be farther than 10 blocks away.
        AABB area = player.m_20191_().m_82400_(SOUL_DRAINAGE_RANGE);
        float totalDrained = 0F;
        net.minecraft.world.damagesource.DamageSource source =
                level.m_269111_().m_269425_();

        // Only the caster is excluded; other players, allies and summons in the box are drained
        // too.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, e -> e != player)) {
            // Example: a target at 15 health loses 3.0. The amount is added to the total only
            // when the damage call lands.
            float drain = target.m_21223_() * 0.20F;
            if (drain <= 0F) continue;
            if (target.m_6469_(source, drain)) totalDrained += drain;
        }

        // With no drainable targets nothing changes on the caster.
        if (totalDrained <= 0F) return;

        // Heal up to max health; the overflow goes into absorption hearts.
        float newHealth = player.m_21223_() + totalDrained;
        // Example: caster at 16 of 20 health drains 7, so newHealth is 23. The overflow of 3 is
        // added to the current m_6103_ value through m_7911_ and recorded in SoulDrainageHearts,
        // and health is set to 20.
        float maxHealth = player.m_21233_();
        if (newHealth > maxHealth) {
            player.m_7911_(player.m_6103_() + (newHealth - maxHealth));
            // Record the overflow as drainage absorption.
            com.allenia.goldswands.spells.SoulDrainageHearts.add(
                    player, newHealth - maxHealth);
            newHealth = maxHealth;
        }
        player.m_21153_(newHealth);
    }

    private static void tryCastAngelicBlessing(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        // Readiness and start time are held by AngelicBlessingEvents, not the tome tag, so no
        // cooldown compound is touched here.
        if (!AngelicBlessingEvents.isReady(player, now)) return;
        if (!ManaEvents.hasMana(player, ANGELIC_BLESSING_MANA_COST)) return;
        // Mana is spent and the start recorded before the beam is fired, so a beam that hits
        // nothing still costs 30 mana and starts the timer.
        ManaEvents.useMana(player, ANGELIC_BLESSING_MANA_COST);
        AngelicBlessingEvents.start(player, now);
        castAngelicBlessing(serverLevel, player, now);
    }

    /**
     * Fire a two-tone particle beam at the nearest entity in view and, if
     * one is hit, put it under the caster's protection via
     * {@link AngelicBlessingEvents}.
     */
    private static void castAngelicBlessing(ServerLevel serverLevel, Player player, long now) {
        Vec3 start = player.m_146892_();
        // The beam runs 30 blocks from the eye along the look direction; nearestBeamTarget picks
        // the closest entity along it.
        Vec3 end   = start.m_82549_(player.m_20154_().m_82490_(ANGELIC_BLESSING_RANGE));

        LivingEntity target = nearestBeamTarget(player, serverLevel, start, end);
        // On a miss the particles still run the full beam length, so the caster sees where the
        // cast went.
        Vec3 beamEnd = target != null ? target.m_20182_() : end;
        spawnTwoToneParticleLine(serverLevel, start, beamEnd);

        // The sound plays at the caster on every cast, hit or miss.
        serverLevel.m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);

        if (target == null) return;
        // Protection is handed to AngelicBlessingEvents together with the cast tick, which it can
        // use for its own timing.
        AngelicBlessingEvents.protect(target, player, serverLevel, now);
    }

    /**
     * Dust colour as RGB components with a particle scale of 1.2; used for every even-indexed step
     * of the two-tone line.
     */
    private static final DustParticleOptions ANGELIC_YELLOW =
            new DustParticleOptions(new Vector3f(1.0F, 0.82F, 0.15F), 1.2F);

    /** Soul Laser's base damage. */
    static final float SOUL_LASER_DAMAGE = 10.0F;
    /** Soul Laser damage multiplier against undead. */
    static final float SOUL_LASER_UNDEAD_MULTIPLIER = 2.0F;

    /** Boss tag for a rupture this battle; one rupture is allowed per battle,
     *  two with doubled spell power — tracked on the boss, not the caster. */
    private static final String TAG_SOUL_RUPTURED = "GoldswandsSoulRuptured";
    /** After a boss sits at full health this long since its last rupture,
     *  its battle is over: the count resets so a rematch starts clean. */
    private static final int SOUL_RUPTURE_BATTLE_RESET_TICKS = 60 * 20;

    /**
     * Striped line from {@code from} to {@code to}: every other 0.5-block
     * step is angel-yellow dust.
     */
    private static void spawnTwoToneParticleLine(ServerLevel level, Vec3 from, Vec3 to) {
        double dist = from.m_82554_(to);
        // Points closer than 1e-4 apart are skipped, since normalizing a zero-length direction
        // would have no usable value.
        if (dist < 1e-4) return;
        Vec3 dir = to.m_82546_(from).m_82541_();
        int i = 0;
        var particleBatch = new com.allenia.goldswands.spells.ParticleBatch(level);
        // Steps of 0.5 blocks from the start; the loop stops before reaching the end point.
        // Example: a 2.2-block line places particles at t = 0, 0.5, 1.0, 1.5 and 2.0, with yellow
        // dust at indices 0, 2 and 4.
        for (double t = 0; t < dist; t += 0.5, i++) {
            Vec3 pos = from.m_82549_(dir.m_82490_(t));
            ParticleOptions particle = (i % 2 == 0)
                    ? ANGELIC_YELLOW
                    : ParticleTypes.f_123810_;
            particleBatch.add(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                    0.0, 0.0, 0.0, 0.0);
        }
        // All particles are collected into one ParticleBatch and sent once after the loop.
        particleBatch.send();
    }

    private static void tryCastAllyConversion(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(ALLY_CONVERSION_KEY), ALLY_CONVERSION_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, ALLY_CONVERSION_MANA_COST)) return;
        // Mana and cooldown are spent only when castAllyConversion reports a conversion; a miss or
        // a refused target costs nothing.
        if (!castAllyConversion(serverLevel, player)) return;
        ManaEvents.useMana(player, ALLY_CONVERSION_MANA_COST);
        cooldowns.m_128356_(ALLY_CONVERSION_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    /**
     * Beam up to 30 blocks at the nearest target and convert it into an ally.
     * With Cursed Steel active, the nearest other mob within 16 blocks of it
     * that can be converted is taken too. Returns false if nothing was
     * converted, so no mana or cooldown is spent.
     */
    private static boolean castAllyConversion(ServerLevel serverLevel, Player player) {
        Vec3 start = player.m_146892_();
        Vec3 end   = start.m_82549_(player.m_20154_().m_82490_(ALLY_CONVERSION_RANGE));

        LivingEntity target = nearestBeamTarget(player, serverLevel, start, end);
        // Only Mob instances can be converted; a player or other non-Mob living target gets the
        // beam but nothing else.
        Mob targetMob = target instanceof Mob mob ? mob : null;
        boolean converted = targetMob != null && UndeadAllyUtil.convert(targetMob, player);
        // The beam is drawn before the success check, so it shows even when UndeadAllyUtil.convert
        // refuses the mob.
        spawnParticleLine(serverLevel, start, targetMob != null ? targetMob.m_20182_() : end,
                ParticleTypes.f_123746_);

        if (!converted) return false;
        serverLevel.m_6263_(null,
                targetMob.m_20185_(), targetMob.m_20186_(), targetMob.m_20189_(),
                SoundEvents.f_12644_, SoundSource.PLAYERS, 1.0F, 1.0F);

        // Without Cursed Steel the cast ends after the first conversion; with it, true is returned
        // whether or not a second mob is found.
        if (!CursedSteelState.isActiveFor(player)) return true;

        // Cursed Steel: the conversion jumps once, to the nearest other mob
        // that can be converted.
        List<Mob> nearby = serverLevel.m_6443_(Mob.class,
                targetMob.m_20191_().m_82400_(ALLY_CONVERSION_SECOND_TARGET_RADIUS),
                candidate -> candidate != targetMob && candidate.m_6084_());
        // Sorting by squared distance to the first target makes the loop try the closest candidate
        // first; those convert refuses are skipped until one succeeds.
        nearby.sort(Comparator.comparingDouble(candidate -> candidate.m_20280_(targetMob)));
        for (Mob other : nearby) {
            if (!UndeadAllyUtil.convert(other, player)) continue;
            spawnParticleLine(serverLevel, targetMob.m_20182_(), other.m_20182_(),
                    ParticleTypes.f_123746_);
            serverLevel.m_6263_(null,
                    other.m_20185_(), other.m_20186_(), other.m_20189_(),
                    SoundEvents.f_12644_, SoundSource.PLAYERS, 1.0F, 1.0F);
            // The break limits the jump to a single extra mob.
            break;
        }
        return true;
    }

    /** Soul Totem: grants the soul totem effect for 15 seconds. */
    private static void tryCastSoulTotem(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SOUL_TOTEM_KEY), SOUL_TOTEM_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SOUL_TOTEM_MANA_COST)) return;

        // Cost and cooldown are recorded before the effect is granted; this spell has no target,
        // so it cannot miss.
        ManaEvents.useMana(player, SOUL_TOTEM_MANA_COST);
        cooldowns.m_128356_(SOUL_TOTEM_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        castSoulTotem(serverLevel, player);
    }

    private static void castSoulTotem(ServerLevel serverLevel, Player player) {
        // Granted through ModEffectStacking under a fixed key, so recasts of this spell share one
        // stacking entry.
        ModEffectStacking.grant(player, "soul_tome_soul_totem", new MobEffectInstance(
                ModEffects.SOUL_TOTEM.get(),
                SOUL_TOTEM_DURATION_TICKS));

        // Twenty soul particles spread around the caster's upper body; purely visual.
        serverLevel.m_8767_(ParticleTypes.f_123746_,
                player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                20, 0.3, 0.5, 0.3, 0.02);
        serverLevel.m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /**
     * Soul Absorption: takes the soul of the entity directly in view within
     * {@link #SOUL_ABSORPTION_RANGE}. Golems and the researcher bosses refuse;
     * any other target needs less current health than the caster (twice the
     * caster's with Cursed Steel), with a gamble fallback for gambler casts.
     */
    private static void tryCastSoulAbsorption(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        // Readiness comes from the respawn and miss cooldowns in SoulAbsorptionEvents; no tome tag
        // timestamp is read or written for this spell.
        if (SoulAbsorptionEvents.isRespawnCooldownActive(player, now)) return;
        if (SoulAbsorptionEvents.isMissCooldownActive(player, now)) return;
        // No mana check here: each outcome in castSoulAbsorption charges its own cost, 7 for a
        // miss and 37 for an absorption.
        castSoulAbsorption(serverLevel, player, now);
    }

    private static void castSoulAbsorption(ServerLevel serverLevel, Player player, long now) {
        // While SoulAbsorptionEvents.hasAbsorbed is true for the caster, the cast does nothing and
        // costs nothing.
        if (SoulAbsorptionEvents.hasAbsorbed(player)) return;
        Entity target = pickDirectAbsorbTarget(player, serverLevel, SOUL_ABSORPTION_RANGE);
        // No entity on the 6-block ray means no cost and no cooldown.
        if (target == null) return;

        // Golem targets are a refusal: 7 mana, miss cooldown, a message and a sound. A caster
        // without 7 mana returns before the cooldown starts.
        if (target instanceof EarthGolem || target instanceof WaterGolem || target instanceof FireGolemEntity || target instanceof AirGolemEntity || target instanceof ElectricGolemEntity || target instanceof NecroticSkeletonGolem || target instanceof NecroticZombieGolem || target instanceof NecroticWitherSkeletonGolem) {
            if (!ManaEvents.hasMana(player, SOUL_ABSORPTION_MISS_MANA_COST)) return;
            ManaEvents.useMana(player, SOUL_ABSORPTION_MISS_MANA_COST);
            SoulAbsorptionEvents.startMissCooldown(player, now);
            player.m_213846_(Component.m_237113_("Summoned golems have no souls")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return;
        }
        // Each researcher refusal charges the same 7 mana and starts the miss cooldown, but sends
        // its own message and plays no sound.
        if (target instanceof VoidResearcherEntity) {
            if (!ManaEvents.hasMana(player, SOUL_ABSORPTION_MISS_MANA_COST)) return;
            ManaEvents.useMana(player, SOUL_ABSORPTION_MISS_MANA_COST);
            SoulAbsorptionEvents.startMissCooldown(player, now);
            player.m_213846_(Component.m_237113_("Void Researcher: The void already took my soul.")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            return;
        }
        if (target instanceof HellishResearcherEntity) {
            if (!ManaEvents.hasMana(player, SOUL_ABSORPTION_MISS_MANA_COST)) return;
            ManaEvents.useMana(player, SOUL_ABSORPTION_MISS_MANA_COST);
            SoulAbsorptionEvents.startMissCooldown(player, now);
            player.m_213846_(Component.m_237113_("Hellish Researcher: A dead man has no soul silly!")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            return;
        }
        if (target instanceof PsychoResearcher psycho) {
            // The Psycho Researcher refuses and strikes back.
            if (!ManaEvents.hasMana(player, SOUL_ABSORPTION_MISS_MANA_COST)) return;
            ManaEvents.useMana(player, SOUL_ABSORPTION_MISS_MANA_COST);
            SoulAbsorptionEvents.startMissCooldown(player, now);
            player.m_213846_(Component.m_237113_("Psycho Researcher: MY SOUL IS NOT FOR THE TAKING!")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            // The Psycho Researcher also runs its castWaterBlast in response.
            psycho.castWaterBlast();
            return;
        }

        // Never null at this point, because pickDirectAbsorbTarget only returns entities whose
        // health resolves, but the null check is kept in the comparison.
        Float targetHealth = resolveCurrentHealth(target);
        // Caster health is taken from MageEntity.bodyOf(player), which can be a different body
        // than the player entity.
        float casterHealth = MageEntity.bodyOf(player).m_21223_();

        // Example: a body at 8 health sets a threshold of 8, and a target at 7.5 passes; under
        // Cursed Steel the threshold is 16. Equal health fails, since the test is strictly
        // less-than.
        float healthThreshold = CursedSteelState.isActiveFor(player) ? casterHealth * 2.0F : casterHealth;
        boolean meetsNormalRequirement = targetHealth != null
                && targetHealth < healthThreshold;

        if (!meetsNormalRequirement) {
            // Gambler casts: a target at or below half its max health is taken
            // on a 20% chance instead of the health comparison.
            boolean inGambleBand = targetHealth != null
                    && GamblerTomeCastState.isActive(player)
                    && target instanceof LivingEntity gambleTarget
                    && targetHealth <= gambleTarget.m_21233_() * 0.5F;
            // The roll is made only inside the band and wins on a value below 0.20.
            boolean wonGambleBand = inGambleBand && player.m_217043_().m_188500_() < 0.20D;
            // Every in-band roll is reported, win or lose, before any mana check.
            if (inGambleBand) GamblersFallacyState.reportGamble(player, wonGambleBand);
            if (!wonGambleBand) {
                if (inGambleBand) {
                    // A caster who cannot pay the 7 mana returns here, so neither the miss
                    // cooldown nor the kill happens.
                    if (!ManaEvents.hasMana(player, SOUL_ABSORPTION_MISS_MANA_COST)) return;
                    ManaEvents.useMana(player, SOUL_ABSORPTION_MISS_MANA_COST);
                    SoulAbsorptionEvents.startMissCooldown(player, now);
                    // A lost gamble kills the caster.
                    player.m_6074_();
                    return;
                }
                // An ordinary miss outside the band: 7 mana, miss cooldown and a failure sound.
                if (!ManaEvents.hasMana(player, SOUL_ABSORPTION_MISS_MANA_COST)) return;
                ManaEvents.useMana(player, SOUL_ABSORPTION_MISS_MANA_COST);
                SoulAbsorptionEvents.startMissCooldown(player, now);
                serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.0F);
                return;
            }
        }

        // Entities without a registered type id can't be absorbed.
        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        // Returns before any mana is spent, so an unregistered type costs nothing.
        if (typeId == null) return;

        if (!ManaEvents.hasMana(player, SOUL_ABSORPTION_MANA_COST)) return;
        // The full 37 mana is spent before the kill attempt; the survival branch below refunds
        // part of it.
        ManaEvents.useMana(player, SOUL_ABSORPTION_MANA_COST);

        // Snapshot a player victim's effects and borrowed buffs before the kill.
        List<MobEffectInstance> victimBeneficialEffects =
                target instanceof Player victimPlayer ? new ArrayList<>(victimPlayer.m_21220_()) : null;
        CompoundTag victimBorrowedBuffs =
                target instanceof Player victimForBuffs ? SoulBorrowedBuffs.capture(victimForBuffs, now) : null;

        // The cast cannot fail: resolveCurrentHealth, used by the picker, is non-null only for
        // LivingEntity.
        LivingEntity livingTarget = (LivingEntity) target;
        // Float.MAX_VALUE is passed as the amount so any target that takes the damage normally
        // dies.
        livingTarget.m_6469_(
                ModDamageSources.soulAbsorptionKill(serverLevel, player),
                Float.MAX_VALUE);
        // A target still passing m_6084_ after the hit survived. The 30 refunded from 37 leaves a
        // net cost of 7, the same as a miss.
        if (target.m_6084_()) {
            // The target survived: return part of the mana and start the
            // miss cooldown.
            ManaEvents.addMana(player, 30);
            SoulAbsorptionEvents.startMissCooldown(player, now);
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return;
        }

        if (victimBeneficialEffects != null) {
            List<MobEffect> grantedEffects = new ArrayList<>();
            for (MobEffectInstance instance : victimBeneficialEffects) {
                // Only effects whose category is BENEFICIAL are copied to the caster.
                if (instance.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) {
                    ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(instance.m_19544_());
                    // Each copy has duration -1, keeps the victim's amplifier and flags, and uses
                    // its own stacking key built from the effect id, so different copied effects
                    // do not overwrite each other.
                    ModEffectStacking.grant(player, "soul_absorption_player_copied_" + id,
                            new MobEffectInstance(instance.m_19544_(), -1, instance.m_19564_(),
                                    instance.m_19571_(), instance.m_19572_(), instance.m_19575_()));
                    grantedEffects.add(instance.m_19544_());
                }
            }
            // Player victims always add one random pool effect with duration -1; it goes into the
            // stored list with the copies, so the list can hold the same effect twice.
            grantedEffects.add(grantRandomPositiveOrNeutralEffect(serverLevel, player, -1));
            SoulAbsorptionEvents.storeAbsorbedPlayerEffects(player, grantedEffects);
        }

        // This one entity type gets a timed 3600-tick bonus that is not added to the stored list.
        if (target.m_6095_() == EntityType.f_20494_) {
            grantRandomPositiveOrNeutralEffect(serverLevel, player, RANDOM_POSITIVE_OR_NEUTRAL_EFFECT_DURATION_TICKS);
        }
        // The absorbed soul is recorded by its registry id string, for example "namespace:path".
        SoulAbsorptionEvents.absorb(player, typeId.toString());
        // Hand the victim player's borrowed buffs to the caster.
        if (victimBorrowedBuffs != null) {
            // Borrowed buffs captured before the kill are granted after it, since capture needed
            // the victim still present.
            SoulBorrowedBuffs.grantTo(player, victimBorrowedBuffs);
        }

        // Particles burst at half the target's height; the target's position is still readable
        // after death.
        serverLevel.m_8767_(ParticleTypes.f_123746_,
                target.m_20185_(), target.m_20186_() + target.m_20206_() / 2, target.m_20189_(),
                30, 0.3, 0.4, 0.3, 0.05);
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11862_, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    /**
     * Grant the caster one random effect from the pool at amplifier 0 and
     * return it.
     */
    private static MobEffect grantRandomPositiveOrNeutralEffect(ServerLevel serverLevel, Player player, int durationTicks) {
        // Picks a uniform index in [0, pool length), so each of the pool's entries is equally
        // likely.
        MobEffect randomEffect = RANDOM_POSITIVE_OR_NEUTRAL_EFFECT_POOL[
                serverLevel.m_213780_().m_188503_(RANDOM_POSITIVE_OR_NEUTRAL_EFFECT_POOL.length)];
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(randomEffect);
        // The stacking key includes the effect id, so granting the same effect again reuses its
        // entry while different effects stack separately.
        ModEffectStacking.grant(player, "soul_absorption_random_bonus_" + id,
                new MobEffectInstance(randomEffect, durationTicks, 0));
        return randomEffect;
    }

    /** Undead take double Soul Laser damage. */
    static float soulLaserDamageAgainst(LivingEntity target) {
        // Compares the target's m_6336_ result with MobType.f_21641_: a match gives 20.0 damage,
        // anything else 10.0.
        return target.m_6336_() == net.minecraft.world.entity.MobType.f_21641_
                ? SOUL_LASER_DAMAGE * SOUL_LASER_UNDEAD_MULTIPLIER
                : SOUL_LASER_DAMAGE;
    }

    /** Undead and the Wither shrug off Soul Rupture. */
    private static boolean resistsSoulDamage(LivingEntity target) {
        // Same mob type test as the laser, plus any WitherBoss; a resisting target takes no
        // rupture damage but the cast is still charged.
        return target.m_6336_() == net.minecraft.world.entity.MobType.f_21641_
                || target instanceof net.minecraft.world.entity.boss.wither.WitherBoss;
    }

    private static void tryCastSoulLaser(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SOUL_LASER_KEY), SOUL_LASER_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SOUL_LASER_MANA_COST)) return;
        // Cost and cooldown are taken before the target search, so a laser that hits nothing still
        // costs 13 mana and starts the 900-tick cooldown.
        ManaEvents.useMana(player, SOUL_LASER_MANA_COST);
        cooldowns.m_128356_(SOUL_LASER_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(SOUL_LASER_RANGE));
        LivingEntity target = nearestBeamTarget(player, serverLevel, start, end);
        if (target == null) return;

        Vec3 pos = target.m_20182_();
       // The visual column runs from the target's position to 60 blocks straight above it, not
       // from the caster.
       Vec3 sky = new Vec3(pos.f_82479_, pos.f_82480_ + 60.0, pos.f_82481_);
        spawnParticleLine(serverLevel, pos, sky, ParticleTypes.f_123745_);
        // Damage goes through the spell damage source with the caster as owner; its amount comes
        // from soulLaserDamageAgainst.
        target.m_6469_(ModDamageSources.spellSource(serverLevel, player), soulLaserDamageAgainst(target));
        serverLevel.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0F, 0.7F);

        // The follow-up is handled by SoulLaserEvents.
        SoulLaserEvents.schedule(serverLevel, player, target);
    }

    private static void tryCastSoulRupture(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SOUL_RUPTURE_KEY), SOUL_RUPTURE_COOLDOWN_TICKS)) return;
        // Mana is only checked here; it is spent after the boss refusal check, so a refused cast
        // costs nothing.
        if (!ManaEvents.hasMana(player, SOUL_RUPTURE_MANA_COST)) return;

        Vec3 start = player.m_146892_();
        Vec3 end   = start.m_82549_(player.m_20154_().m_82490_(SOUL_RUPTURE_RANGE));
        LivingEntity target = nearestBeamTarget(player, serverLevel, start, end);

        // A boss whose allowed ruptures this battle are spent refuses the
        // cast; no mana or cooldown is spent.
        boolean wearsShadowSteel =
                CursedSteelArmorEvents.hasDoubledSpellPower(player);
        // One rupture per boss battle, two when hasDoubledSpellPower is true for the caster.
        int allowed = wearsShadowSteel ? 2 : 1;
        // The refusal needs a boss target whose rupture count for this battle has reached the
        // allowance; rupturesThisBattle may clear a stale count during this test.
        if (target != null
                && DracosisAllies.isBoss(target)
                && rupturesThisBattle(target) >= allowed) {
            spawnParticleLine(serverLevel, start, target.m_20182_(), ParticleTypes.f_123762_);
            serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12404_, SoundSource.PLAYERS, 1.5F, 0.5F);
            player.m_5661_(Component.m_237113_("Its soul has already been ruptured this battle")
                    .m_130940_(ChatFormatting.DARK_AQUA), true);
            return;
        }

        // Past the refusal, mana and cooldown are spent even if no target was found.
        ManaEvents.useMana(player, SOUL_RUPTURE_MANA_COST);
        cooldowns.m_128356_(SOUL_RUPTURE_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);

        if (target == null) return;
        spawnParticleLine(serverLevel, start, target.m_20182_(), ParticleTypes.f_123746_);

        // A resisting target plays a sound and returns without damage and without being marked, so
        // it uses up none of a boss's allowance.
        if (resistsSoulDamage(target)) {
            serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12554_, SoundSource.PLAYERS, 3.0F, 0.6F);
            return;
        }
        if (DracosisAllies.isBoss(target)) {
            // The boss is marked before damage, so the count and timestamp are updated even if
            // this hit kills it.
            markSoulRuptured(target);
        }
        // Damage is a quarter of max health: a boss with 300 max health takes 75.
        target.m_6469_(ModDamageSources.soulRuptureKill(serverLevel, player),
                target.m_21233_() * 0.25F);
    }

    /** Ruptures spent on a boss since its battle began. */
    public static int rupturesThisBattle(LivingEntity boss) {
        var data = boss.getPersistentData();
        // Reads the count key when present, otherwise treats the older boolean key as 1 rupture,
        // otherwise 0.
        int count = data.m_128441_("GoldswandsSoulRupturedCount")
                ? data.m_128451_("GoldswandsSoulRupturedCount")
                : data.m_128471_(TAG_SOUL_RUPTURED) ? 1 : 0;
        if (count == 0) return 0;
        // The battle is over once the boss is back at full health, hasn't
        // been hurt for a while and its last rupture is old.
        boolean reset = boss.m_21223_() >= boss.m_21233_()
                && boss.f_19797_ - boss.m_21213_() > SOUL_RUPTURE_BATTLE_RESET_TICKS
                && boss.m_9236_().m_46467_()
                        - data.m_128454_("GoldswandsSoulRupturedAt")
                        > SOUL_RUPTURE_BATTLE_RESET_TICKS;
        // Reading has a side effect: a stale battle clears both count keys, but the timestamp key
        // is left in place.
        if (reset) {
            data.m_128473_(TAG_SOUL_RUPTURED);
            data.m_128473_("GoldswandsSoulRupturedCount");
            return 0;
        }
        return count;
    }

    private static void markSoulRuptured(LivingEntity boss) {
        var data = boss.getPersistentData();
        // Calls rupturesThisBattle first, so a stale battle is reset and this rupture counts as 1
        // rather than continuing the old count.
        data.m_128405_("GoldswandsSoulRupturedCount",
                rupturesThisBattle(boss) + 1);
        data.m_128356_("GoldswandsSoulRupturedAt",
                boss.m_9236_().m_46467_());
    }

    /** Soul Burn: starts the burn unless it is already running or on its
     *  death cooldown. */
    private static void tryCastSoulBurn(Level level, Player player) {
        // Soul Burn needs a ServerPlayer, since SoulBurnEvents.start takes one; any other Player
        // does nothing.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) return;
        long now = level.m_46467_();
        // A running burn blocks recasting, so mana is never spent on a duplicate; the death
        // cooldown is kept by SoulBurnEvents, not the tome tag.
        if (SoulBurnEvents.isActive(player)) return;
        if (SoulBurnEvents.isDeathCooldownActive(player, now)) return;
        if (!ManaEvents.hasMana(player, SOUL_BURN_MANA_COST)) return;
        // Mana is spent before the burn starts; the sound plays on every successful start.
        ManaEvents.useMana(player, SOUL_BURN_MANA_COST);
        SoulBurnEvents.start(serverPlayer, now);
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    /**
     * Pick the nearest entity with resolvable health whose box is hit by the
     * ray from the caster's eye over {@code range} blocks.
     */
    @Nullable
    private static Entity pickDirectAbsorbTarget(Player player, ServerLevel level, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        Entity nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        // Candidates come from the eye-to-end box grown by 1 block; only entities whose current
        // health resolves are kept, which excludes armor stands and non-living entities.
        for (Entity e : level.m_6249_(player, new AABB(eye, end).m_82400_(1.0),
                e -> e != player && resolveCurrentHealth(e) != null)) {
            // The Optional from the box's m_82371_ call is empty when the segment misses the box;
            // a hit holds the entry point used for distance.
            java.util.Optional<Vec3> hit = e.m_20191_().m_82371_(eye, end);
            if (hit.isEmpty()) continue;
            double dSq = eye.m_82557_(hit.get());
            // The nearest candidate is judged by the squared distance from the eye to its hit
            // point, not to its position.
            if (dSq < nearestDistSqr) { nearestDistSqr = dSq; nearest = e; }
        }
        return nearest;
    }

    /**
     * Resolve an entity's CURRENT health for the Soul Absorption eligibility
     * check. Returns {@code null} for armor stands (immune to absorption) and
     * for anything non-living.
     */
    @Nullable
    private static Float resolveCurrentHealth(Entity target) {
        // Checked before the LivingEntity test, since an armor stand is itself a LivingEntity and
        // would otherwise resolve.
        if (target instanceof net.minecraft.world.entity.decoration.ArmorStand) return null;
        if (target instanceof LivingEntity living) return living.m_21223_();
        return null;
    }

    /** Demon Fists: Strength II for two minutes. */
    private static void tryCastDemonFists(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        // Readiness and start are held by DemonFistsEvents; no tome tag is read or written.
        if (!DemonFistsEvents.isReady(player, now)) return;
        if (!ManaEvents.hasMana(player, DEMON_FISTS_MANA_COST)) return;
        ManaEvents.useMana(player, DEMON_FISTS_MANA_COST);
        // The start is recorded before the effect is granted, and this spell has no target, so
        // every accepted cast applies it.
        DemonFistsEvents.start(player, now);
        castDemonFists(serverLevel, player);
    }

    private static void castDemonFists(ServerLevel serverLevel, Player player) {
        // Strength II for two minutes, via the stacking helper.
        ModEffectStacking.grant(player, "soul_tome_demon_fists_strength",
                new MobEffectInstance(MobEffects.f_19600_, 2 * 60 * 20, 1));

        // Thirty particles around the caster's body; purely visual.
        serverLevel.m_8767_(ParticleTypes.f_123745_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                30, 0.4, 0.6, 0.4, 0.03);
        serverLevel.m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12363_, SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    /** Wither: beam at the target and inflict 200 ticks of Wither II. */
    private static void tryCastWither(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(WITHER_KEY), WITHER_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, WITHER_MANA_COST)) return;
        // Cost and cooldown are recorded before the beam, so a Wither cast that hits nothing still
        // costs 10 mana and starts the 600-tick cooldown.
        ManaEvents.useMana(player, WITHER_MANA_COST);
        cooldowns.m_128356_(WITHER_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        castWither(level, player);
    }

    private static void tryCastSoulSwap(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(SOUL_SWAP_KEY), SOUL_SWAP_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, SOUL_SWAP_MANA_COST)) return;
        // Spent before castSoulSwap looks for a target, so a swap with no target still costs 15
        // mana and starts the 600-tick cooldown.
        ManaEvents.useMana(player, SOUL_SWAP_MANA_COST);
        cooldowns.m_128356_(SOUL_SWAP_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
        castSoulSwap(level, player);
    }

    private static void castWither(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(WITHER_RANGE));
        // Uses pickPreciseBeamTarget's own ray test, not nearestBeamTarget, so it takes the first
        // box the ray enters.
        LivingEntity target = pickPreciseBeamTarget(player, serverLevel, start, end);
        spawnParticleLine(serverLevel, start, target != null ? target.m_20182_() : end,
                ParticleTypes.f_123745_);
        if (target == null) return;
        // Inflicts 200 ticks at amplifier 1 through ModEffectStacking, under a key that mentions
        // the wither skull though this is the Wither spell.
        ModEffectStacking.grant(target, "soul_tome_wither_skull_wither",
                new MobEffectInstance(MobEffects.f_19615_, 200, 1));
    }

    /**
     * Soul Swap: trade places with the target. Both end up where the other
     * stood (rotation kept), with a particle line between the two spots.
     */
    private static void castSoulSwap(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(SOUL_SWAP_RANGE));
        LivingEntity target = nearestBeamTarget(player, serverLevel, start, end);
        // With no target the cast ends here: no particles, no sound, no movement.
        if (target == null) return;

        spawnParticleLine(serverLevel, start, target.m_20182_(), ParticleTypes.f_123762_);

        // Both positions are captured before either entity moves, so the second teleport uses the
        // target's original spot, not the caster's new one.
        double playerX = player.m_20185_(), playerY = player.m_20186_(), playerZ = player.m_20189_();
        double targetX = target.m_20185_(), targetY = target.m_20186_(), targetZ = target.m_20189_();
        // Player targets are moved through m_8999_ with their own rotation; other entities through
        // m_6021_, which takes only a position.
        if (target instanceof ServerPlayer targetPlayer) {
            targetPlayer.m_8999_(serverLevel, playerX, playerY, playerZ,
                    targetPlayer.m_146908_(), targetPlayer.m_146909_());
        } else {
            target.m_6021_(playerX, playerY, playerZ);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_8999_(serverLevel, targetX, targetY, targetZ,
                    serverPlayer.m_146908_(), serverPlayer.m_146909_());
        } else {
            player.m_6021_(targetX, targetY, targetZ);
        }
        // The particle line joins the two original spots raised by 1 block, drawn after both
        // moves.
        spawnParticleLine(serverLevel, new Vec3(playerX, playerY + 1, playerZ),
                new Vec3(targetX, targetY + 1, targetZ), ParticleTypes.f_123746_);

        // The sound plays at both original positions.
        serverLevel.m_6263_(null, playerX, playerY, playerZ, SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        serverLevel.m_6263_(null, targetX, targetY, targetZ, SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /** Pick the living entity, other than the caster, whose bounding box the
     *  ray hits nearest. */
    @Nullable
    private static LivingEntity pickPreciseBeamTarget(Player player, ServerLevel level, Vec3 start, Vec3 end) {
        LivingEntity nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        // Candidates are living entities in the beam box grown by 1 block; only the caster is
        // skipped.
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, new AABB(start, end).m_82400_(1.0))) {
            if (entity == player) continue;
            java.util.Optional<Vec3> hit = entity.m_20191_().m_82371_(start, end);
            if (hit.isEmpty()) continue;
            // Distance is measured from the beam start to the hit point on the box, so a large
            // entity whose front face is closer wins over a small one whose centre is closer.
            double dSq = start.m_82557_(hit.get());
            if (dSq < nearestDistSqr) { nearestDistSqr = dSq; nearest = entity; }
        }
        return nearest;
    }

    /** Wither Skull: fires a wither skull along the caster's aim. */
    private static void tryCastWitherSkull(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(WITHER_SKULL_KEY), WITHER_SKULL_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, WITHER_SKULL_MANA_COST)) return;
        // The skull is spawned before mana is spent and the cooldown recorded; the checks above
        // already ensured enough mana.
        castWitherSkull(serverLevel, player);
        ManaEvents.useMana(player, WITHER_SKULL_MANA_COST);
        cooldowns.m_128356_(WITHER_SKULL_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void castWitherSkull(ServerLevel serverLevel, Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        net.minecraft.world.entity.projectile.WitherSkull skull =
                new net.minecraft.world.entity.projectile.WitherSkull(serverLevel, player,
                        look.f_82479_, look.f_82480_, look.f_82481_);
        // The caster is set as owner through m_5602_.
        skull.m_5602_(player);
        // Rarely, the skull is a dangerous one.
        if (serverLevel.m_213780_().m_188501_() < 0.001F) skull.m_37629_(true);
        // The skull is moved to the eye so it starts at the caster's head, not at the construction
        // position.
        skull.m_20343_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        serverLevel.m_7967_(skull);
        // Vanilla wither shoot sound.
        if (!serverLevel.m_5776_()) {
            serverLevel.m_5898_(null, net.minecraft.world.level.block.LevelEvent.SOUND_WITHER_BOSS_SHOOT,
                    player.m_20183_(), 0);
        }
    }

    /** Garden of Damnation: scatters roses on the ground around the caster. */
    private static void tryCastGardenOfDamnation(Level level, Player player, ItemStack stack) {
        if (!(level instanceof ServerLevel)) return;
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(GARDEN_OF_DAMNATION_KEY), GARDEN_OF_DAMNATION_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, GARDEN_OF_DAMNATION_MANA_COST)) return;

        // Roses are placed before mana is spent and the cooldown recorded, so a cast that places
        // nothing still costs 5 mana and starts the 200-tick cooldown.
        castGardenOfDamnation(level, player);
        ManaEvents.useMana(player, GARDEN_OF_DAMNATION_MANA_COST);
        cooldowns.m_128356_(GARDEN_OF_DAMNATION_KEY, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    private static void castGardenOfDamnation(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        BlockPos center = player.m_20183_();
        BlockState rose = Blocks.f_50070_.m_49966_();
        // Cursed Steel doubles the radius and the density, same exclusion zone.
        boolean cursedSteel = CursedSteelState.isActiveFor(player);
        // Cursed Steel doubles both the radius (6 to 12) and the scatter chance (0.3 to 0.6); the
        // exclusion radius stays at 1.
        double gardenRadius = cursedSteel ? 12.0 : GARDEN_RADIUS;
        double scatterChance = cursedSteel ? GARDEN_SCATTER_CHANCE * 2.0 : GARDEN_SCATTER_CHANCE;
        double exclusionSqr = GARDEN_EXCLUSION_RADIUS * GARDEN_EXCLUSION_RADIUS;
        double radiusSqr = gardenRadius * gardenRadius;
        // Example: radius 6 gives r = 6, a 13 by 13 grid of columns; those with squared distance
        // over 36 fall outside the circle.
        int r = (int) Math.ceil(gardenRadius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double distSqr = (double) dx * dx + (double) dz * dz;
                if (distSqr > radiusSqr) continue;
                if (distSqr <= exclusionSqr) continue;
                // Each column rolls independently, so the number of roses varies from cast to
                // cast.
                if (serverLevel.m_213780_().m_188500_() > scatterChance) continue;
                // Scan from two blocks above down to five below for a solid
                // block with replaceable space on top.
                for (int dy = 2; dy >= -5; dy--) {
                    BlockPos ground = center.m_7918_(dx, dy, dz);
                    BlockPos target = ground.m_7494_();
                    if (level.m_8055_(ground).m_280296_() && level.m_8055_(target).m_247087_()) {
                        // Placed with flag 2; the rose replaces whatever block filled that space.
                        level.m_7731_(target, rose, 2);
                        break;
                    }
                }
            }
        }
        // A single sound at the centre, taken from the rose's sound type, plays even if no rose
        // was placed.
        level.m_5594_(null, center, rose.m_60827_().m_56777_(), SoundSource.PLAYERS, 1.5F, 0.8F);
    }

    /**
     * The beam target closest to {@code start}, or {@code null} if the beam
     * hits nothing.
     */
    @Nullable
    private static LivingEntity nearestBeamTarget(Player player, ServerLevel level, Vec3 start, Vec3 end) {
        // Candidate selection is done by FireTomeItem.getBeamTargets; this helper only chooses
        // among its results.
        List<LivingEntity> targets = FireTomeItem.getBeamTargets(player, level, start, end);
        if (targets.isEmpty()) return null;

        LivingEntity nearest = targets.get(0);
        // Distance is the squared distance from the beam start to each entity's position, not to
        // where the beam touches it, unlike the two pick methods.
        double nearestDistSqr = nearest.m_20238_(start);
        for (LivingEntity e : targets) {
            double dSq = e.m_20238_(start);
            if (dSq < nearestDistSqr) { nearestDistSqr = dSq; nearest = e; }
        }
        return nearest;
    }

    /** A row of particles along the straight line between two points. */
    static void spawnParticleLine(ServerLevel level, Vec3 from, Vec3 to, net.minecraft.core.particles.ParticleOptions particle) {
        double dist = from.m_82554_(to);
        // Same zero-length guard as the two-tone line, needed before normalizing the direction.
        if (dist < 1e-4) return;
        Vec3 dir = to.m_82546_(from).m_82541_();
        var particleBatch = new com.allenia.goldswands.spells.ParticleBatch(level);
        // One particle every 0.5 blocks, starting at the source: a 30-block beam gives 60
        // particles in one batch.
        for (double t = 0; t < dist; t += 0.5) {
            Vec3 pos = from.m_82549_(dir.m_82490_(t));
            particleBatch.add(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                    0.0, 0.0, 0.0, 0.0);
        }
        particleBatch.send();
    }

    private static void tryCastNecroticGolems(Level level, Player player) {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Recasting is blocked while this player's summoned golems are alive; nothing is spent.
        if (NecroticGolemEvents.hasLivingGolems(serverLevel, player)) return;

        long now = level.m_46467_();
        // The cooldown is checked against an end tick stored by NecroticGolemEvents, not the tome
        // tag, so resetCooldowns does not clear it.
        if (!CooldownSpeed.isReadyByEnd(now,
                NecroticGolemEvents.getCooldownEnd(player), NECROTIC_GOLEMS_COOLDOWN_TICKS)) return;
        if (!ManaEvents.hasMana(player, NECROTIC_GOLEMS_MANA_COST)) return;

        // Mana is spent just before the summon; cooldown bookkeeping is left to
        // NecroticGolemEvents.
        ManaEvents.useMana(player, NECROTIC_GOLEMS_MANA_COST);
        NecroticGolemEvents.summon(serverLevel, player);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The element restriction line is always first, whether or not spells are learned.
        tooltip.add(Component.m_237115_("item.goldswands.soul_tome.element_restriction")
                .m_130940_(net.minecraft.ChatFormatting.AQUA));
        List<String> learned = getLearnedSpells(stack);
        if (learned.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.soul_tome.empty")
                    .m_130940_(net.minecraft.ChatFormatting.AQUA));
        } else {
            int selected = getSelectedSpellIndex(stack);
            tooltip.add(Component.m_237115_("item.goldswands.soul_tome.spells_header")
                    .m_130940_(net.minecraft.ChatFormatting.GOLD));
            for (int i = 0; i < learned.size(); i++) {
                // Blank spells supply their own display name.
                var blank = BlankSpellUtil.resolveName(learned.get(i));
                Component name;
                if (blank != null) {
                    name = blank;
                } else {
                    // The result is null-checked before the registry lookup, so a key that does
                    // not parse as a location falls back to the raw text.
                    ResourceLocation rl = ResourceLocation.m_135820_(learned.get(i));
                    Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                    name = item != null ? item.m_41466_() : Component.m_237113_(learned.get(i));
                }
                // The selected entry is yellow with a "» " prefix and the rest red with two
                // spaces; with an out-of-range index no entry is highlighted.
                ChatFormatting fmt = (i == selected)
                        ? ChatFormatting.YELLOW : ChatFormatting.RED;
                tooltip.add((i == selected ? Component.m_237113_("» ").m_7220_(name)
                        : Component.m_237113_("  ").m_7220_(name)).m_130940_(fmt));
            }
        }
    }

    public static List<String> getLearnedSpells(ItemStack stack) {
        // A new list is built on every call, so changing the result does not change the tag; a
        // stack without a tag yields an empty list.
        List<String> result = new ArrayList<>();
        if (!stack.m_41782_()) return result;
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8); // 8 = String type
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    public static boolean hasLearned(ItemStack stack, Item spell) {
        // Compares by registry id string, the same form withSpellAdded stores.
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(stack).contains(key);
    }

    public static int getSelectedSpellIndex(ItemStack stack) {
        // A stack without a tag reports index 0; the value is not checked against the learned list
        // here.
        if (!stack.m_41782_()) return 0;
        return stack.m_41783_().m_128451_(TAG_SELECTED);
    }

    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        // The spell is added to the stack returned by m_41777_, which is what the method returns.
        ItemStack copy = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
        // No duplicate check: adding a spell already learned appends a second entry, which shows
        // twice in the tooltip.
        list.add(StringTag.m_129297_(key));
        // The list is stored back under TAG_SPELLS so the appended entry is in the tag whether or
        // not the list read was already attached.
        copy.m_41784_().m_128365_(TAG_SPELLS, list);
        return copy;
    }

    public static int getManaCost(String spellKey) {
        // Native keys map to their constants; Soul Absorption reports the full 37, not the 7
        // charged on a miss. Any other key is passed to ElementalForeignSpells with the SOUL
        // element.
        return switch (spellKey) {
            case WITHER_SKULL_KEY -> WITHER_SKULL_MANA_COST;
            case GARDEN_OF_DAMNATION_KEY -> GARDEN_OF_DAMNATION_MANA_COST;
            case NECROTIC_GOLEMS_KEY -> NECROTIC_GOLEMS_MANA_COST;
            case WITHER_KEY    -> WITHER_MANA_COST;
            case SOUL_SWAP_KEY -> SOUL_SWAP_MANA_COST;
            case DEMON_FISTS_KEY -> DEMON_FISTS_MANA_COST;
            case ANGELIC_BLESSING_KEY -> ANGELIC_BLESSING_MANA_COST;
            case ALLY_CONVERSION_KEY -> ALLY_CONVERSION_MANA_COST;
            case SOUL_TOTEM_KEY -> SOUL_TOTEM_MANA_COST;
            case SOUL_ABSORPTION_KEY -> SOUL_ABSORPTION_MANA_COST;
            case SOUL_BURN_KEY -> SOUL_BURN_MANA_COST;
            case SOUL_LASER_KEY -> SOUL_LASER_MANA_COST;
            case SOUL_RUPTURE_KEY -> SOUL_RUPTURE_MANA_COST;
            case SOUL_DRAINAGE_KEY -> SOUL_DRAINAGE_MANA_COST;
            default -> ElementalForeignSpells.manaCostFor(ForeignSpellRegistry.Element.SOUL, spellKey);
        };
    }

    public static int getSpellCooldown(String spellKey) {
        // Base cooldowns in ticks for display and lookups; Angelic Blessing's 600 is written here
        // as a literal since it has no constant.
        return switch (spellKey) {
            case WITHER_SKULL_KEY -> WITHER_SKULL_COOLDOWN_TICKS;
            case GARDEN_OF_DAMNATION_KEY -> GARDEN_OF_DAMNATION_COOLDOWN_TICKS;
            case NECROTIC_GOLEMS_KEY -> NECROTIC_GOLEMS_COOLDOWN_TICKS;
            case WITHER_KEY    -> WITHER_COOLDOWN_TICKS;
            case SOUL_SWAP_KEY -> SOUL_SWAP_COOLDOWN_TICKS;
            case DEMON_FISTS_KEY -> DEMON_FISTS_COOLDOWN_TICKS;
            case ANGELIC_BLESSING_KEY -> 30 * 20;
            case ALLY_CONVERSION_KEY -> ALLY_CONVERSION_COOLDOWN_TICKS;
            case SOUL_TOTEM_KEY -> SOUL_TOTEM_COOLDOWN_TICKS;
            case SOUL_ABSORPTION_KEY -> SOUL_ABSORPTION_COOLDOWN_TICKS;
            case SOUL_BURN_KEY -> SOUL_BURN_COOLDOWN_TICKS;
            case SOUL_LASER_KEY -> SOUL_LASER_COOLDOWN_TICKS;
            case SOUL_RUPTURE_KEY -> SOUL_RUPTURE_COOLDOWN_TICKS;
            case SOUL_DRAINAGE_KEY -> SOUL_DRAINAGE_COOLDOWN_TICKS;
            default -> ElementalForeignSpells.cooldownFor(ForeignSpellRegistry.Element.SOUL, spellKey);
        };
    }

    /**
     * Remaining cooldown ticks for {@code spellKey} on this tome. Spells whose
     * cooldowns are tracked elsewhere report 0.
     */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String spellKey, long now) {
        // Foreign spells are answered by ElementalForeignSpells before the tag check, so they are
        // looked up even for a tome without a tag.
        if (ElementalForeignSpells.isForeign(ForeignSpellRegistry.Element.SOUL, spellKey)) {
            return ElementalForeignSpells.cooldownRemaining(stack, spellKey, now);
        }
        if (!stack.m_41782_()) return 0L;
        int max = getSpellCooldown(spellKey);
        // These keys report 0 because their cooldowns are kept by events classes or end ticks, not
        // in TAG_COOLDOWNS.
        if (max <= 0
                || NECROTIC_GOLEMS_KEY.equals(spellKey)
                || ANGELIC_BLESSING_KEY.equals(spellKey)
                || DEMON_FISTS_KEY.equals(spellKey)
                || SOUL_ABSORPTION_KEY.equals(spellKey)
                || SOUL_BURN_KEY.equals(spellKey)) return 0L;
        // The last-cast tick reads as 0 for a spell never cast; CooldownSpeed turns it, the
        // current tick and the base cooldown into the remaining ticks.
        long lastCast = stack.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(spellKey);
        return CooldownSpeed.remainingTicks(now, lastCast, max);
    }

    /** Clear all spell cooldowns on this tome. */
    public static void resetCooldowns(ItemStack stack) {
        // Foreign shadow cooldowns stored in the same tag are reset first, then the native
        // compound is removed.
        if (stack.m_41782_()) ForeignSpellRegistry.resetAllShadowCooldowns(stack.m_41783_());
        if (!stack.m_41782_()) return;
        // Removing TAG_COOLDOWNS makes every native spell read a last cast of 0. Cooldowns held by
        // the events classes and the golem end tick are not touched here.
        if (stack.m_41783_().m_128441_(TAG_COOLDOWNS)) stack.m_41783_().m_128473_(TAG_COOLDOWNS);
    }
}
