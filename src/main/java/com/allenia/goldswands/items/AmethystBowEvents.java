/*
 * Holds the Amethyst Bow's server-side magic: rolling per shot, trait effects while the arrow
 * flies and effects on impact. rollMagic writes the chosen magic into the arrow's persistent data
 * under TAG. onArrowJoin reads that tag when the arrow enters the world, registering homing arrows
 * in HOMING_ARROWS or spawning two split children. onServerTick steers the tracked homing arrows
 * every tick. onImpact removes the tag and applies potion, explosion or lightning magic; spell and
 * fire rolls leave no tag and need no impact handling.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.SpellCaster;
import com.allenia.goldswands.spells.SpellKillCredit;
import com.allenia.goldswands.spells.WildSpell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rolls the per-shot magic on the Amethyst Bow and resolves its on-impact effect.
 *
 * <p>When the bow fires, {@link #rollMagic} picks one of three outcomes:
 * <ul>
 *   <li><b>A spell (1/3)</b> — one random {@link WildSpell} is cast right away by the shooter.
 *   <li><b>A potion effect (1/3)</b> — one random vanilla mob effect is applied to whatever
 *       living entity the arrow hits.
 *   <li><b>A trait (1/3)</b> — one of explode / lightning / homing / split / fire; fire sets
 *       the arrow alight, the others are stored on the arrow.
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class AmethystBowEvents {
    /**
     * Persistent-data key for the arrow's magic kind; an empty value means plain arrow.
     */
    private static final String TAG = "goldswands_amethyst_magic";
    /**
     * Holds the effect's registry id as a string, read back on impact.
     */
    private static final String POTION_TAG = "goldswands_amethyst_potion";
    /**
     * Marks split children so they don't split again when they join the world.
     */
    private static final String SPLIT_CHILD_TAG = "goldswands_amethyst_split_child";
    private static final String POTION = "potion";
    private static final String EXPLODE = "explode";
    private static final String LIGHTNING = "lightning";
    private static final String HOMING = "homing";
    private static final String SPLIT = "split";
    private static final String[] TRAITS = {EXPLODE, LIGHTNING, HOMING, SPLIT, "fire"};

    /**
     * 20 ticks times 10 gives a 200-tick (ten-second) effect.
     */
    private static final int POTION_TICKS = 20 * 10;
    private static final float EXPLOSION_POWER = 2.0f;
    private static final double HOMING_RANGE = 16.0;
    /**
     * Steering weight: each tick the new direction is 75% current velocity and 25% toward the
     * target.
     */
    private static final double HOMING_TURN = 0.25;
    private static final float SPLIT_SPREAD_DEGREES = 10.0f;

    private static final Random RANDOM = new Random();

    /** Roll for "spell", "potion", or "trait" and stamp {@code arrow} accordingly. */
    public static void rollMagic(AbstractArrow arrow, Player shooter) {
        if (shooter.m_9236_().m_5776_()) return;
        switch (RANDOM.nextInt(3)) {
            // A spell roll casts at once from the shooter and leaves the arrow unmarked.
            case 0 -> SpellCaster.castSpell(rollBowSpell(), shooter, shooter.m_9236_());
            case 1 -> {
                MobEffect effect = randomVanillaEffect();
                // When no vanilla effect exists the arrow stays plain.
                if (effect == null) return;
                CompoundTag data = arrow.getPersistentData();
                data.m_128359_(TAG, POTION);
                data.m_128359_(POTION_TAG, String.valueOf(BuiltInRegistries.f_256974_.m_7981_(effect)));
            }
            default -> {
                String trait = TRAITS[RANDOM.nextInt(TRAITS.length)];
                // Fire sets the arrow alight and stores no tag, so onImpact ignores it.
                if (trait.equals("fire")) arrow.m_20254_(100);
                else arrow.getPersistentData().m_128359_(TAG, trait);
            }
        }
    }

    /** A bow-eligible spell roll: everything except "Summon Elytra" and "Random Teleport Self". */
    private static WildSpell rollBowSpell() {
        WildSpell spell;
        // Rerolls until the spell is neither excluded one, so the loop needs rollSpell to return
        // another spell at some point.
        do {
            spell = SpellCaster.rollSpell();
        } while (spell == WildSpell.SUMMON_ELYTRA || spell == WildSpell.RANDOM_TELEPORT_SELF);
        return spell;
    }

    /** Picks one random vanilla (non-modded) mob effect, or {@code null} if none are available. */
    private static MobEffect randomVanillaEffect() {
        List<MobEffect> pool = new ArrayList<>();
        // Any effect in the "minecraft" namespace counts, harmful ones included.
        for (Map.Entry<ResourceKey<MobEffect>, MobEffect> entry : BuiltInRegistries.f_256974_.m_6579_()) {
            if (entry.getKey().m_135782_().m_135827_().equals("minecraft")) pool.add(entry.getValue());
        }
        return pool.isEmpty() ? null : pool.get(RANDOM.nextInt(pool.size()));
    }

    @SubscribeEvent
    public static void onArrowJoin(EntityJoinLevelEvent event) {
        // Client joins and arrows loaded from disk are skipped, so a reloaded arrow neither splits
        // again nor starts homing again.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow)) return;
        String magic = arrow.getPersistentData().m_128461_(TAG);
        if (magic.equals(HOMING)) {
            // The arrow's current position is stored so the tick handler can tell when it stops
            // moving.
            HOMING_ARROWS.put(arrow, arrow.m_20182_());
        } else if (magic.equals(SPLIT)
                && !arrow.getPersistentData().m_128471_(SPLIT_CHILD_TAG)) {
            spawnSplitArrow(arrow, SPLIT_SPREAD_DEGREES);
            spawnSplitArrow(arrow, -SPLIT_SPREAD_DEGREES);
        }
    }

    /** Each split child carries its own copy of the parent's traits; children never split. */
    private static void spawnSplitArrow(AbstractArrow original, float yawOffsetDegrees) {
        Level level = original.m_9236_();
        // A full save of the parent carries its position, motion and persistent data into the
        // child.
        net.minecraft.nbt.CompoundTag saved = original.m_20240_(new CompoundTag());
        AbstractArrow copy = (AbstractArrow) original.m_6095_().m_20615_(level);
        if (copy == null) return;
        copy.m_20258_(saved);
        // A new UUID keeps the child from clashing with the parent in the level.
        copy.m_20084_(UUID.randomUUID());
        copy.m_5602_(original.m_19749_());
        copy.getPersistentData().m_128379_(SPLIT_CHILD_TAG, true);
        // Children can be picked up only in creative, so splitting doesn't create extra arrows to
        // collect.
        copy.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        // The parent's velocity is turned about the vertical axis, so the child flies at the same
        // speed, 10 degrees to one side.
        copy.m_20256_(original.m_20184_().m_82524_((float) Math.toRadians(yawOffsetDegrees)));
        level.m_7967_(copy);
    }

    /**
     * Homing arrows steer at constant speed toward the nearest living entity in range.
     * Each arrow is tracked with its last position; it drops out of the map when
     * removed, stuck in a block, or its magic tag is gone.
     */
    private static final Map<AbstractArrow, net.minecraft.world.phys.Vec3> HOMING_ARROWS = new HashMap<>();

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, and nothing happens while no arrow is tracked.
        if (event.phase != TickEvent.Phase.END || HOMING_ARROWS.isEmpty()) return;
        Iterator<Map.Entry<AbstractArrow, net.minecraft.world.phys.Vec3>> it = HOMING_ARROWS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AbstractArrow, net.minecraft.world.phys.Vec3> entry = it.next();
            AbstractArrow arrow = entry.getKey();
            // A squared move below 0.0001 (0.01 blocks) since the last tick counts as stuck.
            boolean stuck = arrow.m_20182_().m_82557_(entry.getValue()) < 0.0001;
            if (arrow.m_213877_() || stuck
                    || !arrow.getPersistentData().m_128461_(TAG).equals(HOMING)) {
                it.remove();
                continue;
            }
            entry.setValue(arrow.m_20182_());
            steer(arrow);
        }
    }

    private static void steer(AbstractArrow arrow) {
        LivingEntity target = null;
        // Starting from the range squared means only entities within 16 blocks in straight-line
        // distance qualify, though the search box reaches further at its corners.
        double best = HOMING_RANGE * HOMING_RANGE;
        for (LivingEntity e : arrow.m_9236_().m_45976_(LivingEntity.class, arrow.m_20191_().m_82400_(HOMING_RANGE))) {
            // The shooter, dead entities and spectators are never targeted.
            if (e == arrow.m_19749_() || !e.m_6084_() || e.m_5833_()) continue;
            double d = e.m_20280_(arrow);
            if (d < best) { best = d; target = e; }
        }
        if (target == null) return;
        net.minecraft.world.phys.Vec3 velocity = arrow.m_20184_();
        double speed = velocity.m_82553_();
        net.minecraft.world.phys.Vec3 toTarget =
                target.m_20191_().m_82399_().m_82546_(arrow.m_20182_()).m_82541_().m_82490_(speed);
        // The speed stays the same and only the direction changes: speed 2 heading +x with a
        // target along +z gives 0.75·(2,0,0)+0.25·(0,0,2) = (1.5,0,0.5), rescaled to length 2 as
        // about (1.90,0,0.63).
        arrow.m_20256_(velocity.m_82490_(1.0 - HOMING_TURN).m_82549_(toTarget.m_82490_(HOMING_TURN)).m_82541_().m_82490_(speed));
        // Flags the arrow so its changed motion is sent to clients.
        arrow.f_19864_ = true;
    }

    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof AbstractArrow arrow)) return;
        if (arrow.m_9236_().m_5776_()) return;

        CompoundTag data = arrow.getPersistentData();
        String magic = data.m_128461_(TAG);
        // Plain arrows, and fire or spell rolls, carry no tag and are skipped.
        if (magic.isEmpty()) return;
        // The tag is removed before the effect runs, so an arrow can trigger its magic once only,
        // and homing stops after the first impact.
        data.m_128473_(TAG); // one-shot
        // The cast holds because client-side arrows returned above.
        ServerLevel level = (ServerLevel) arrow.m_9236_();

        HitResult hit = event.getRayTraceResult();
        Vec3 at = hit.m_82450_();
        switch (magic) {
            case POTION -> {
                // The effect reaches only a living entity that was hit; the particles appear at
                // the impact point either way.
                if (hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target) {
                    MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(
                            ResourceLocation.m_135820_(data.m_128461_(POTION_TAG)));
                    if (effect != null) applyEffect(target, effect, arrow);
                }
                level.m_8767_(ParticleTypes.f_123771_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.3, 0.3, 0.3, 0.05);
            }
            // NONE interaction means the blast harms entities but does not break blocks.
            case EXPLODE -> level.m_254849_(arrow, at.f_82479_, at.f_82480_, at.f_82481_, EXPLOSION_POWER,
                    Level.ExplosionInteraction.NONE);
            case LIGHTNING -> {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) {
                    bolt.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
                    // The bolt is credited to the arrow's owner so that kills it causes go to the
                    // shooter.
                    SpellKillCredit.setBoltCause(bolt, arrow.m_19749_());
                    level.m_7967_(bolt);
                }
            }
            default -> {
            } // homing and split have no impact effect
        }
    }

    private static void applyEffect(LivingEntity target, MobEffect effect, AbstractArrow arrow) {
        // Instant effects at level I, with the arrow as the direct source and its owner as the
        // indirect one.
        if (effect.m_8093_()) {
            effect.m_19461_(arrow, arrow.m_19749_(), target, 0, 1.0);
        } else {
            // The stacking key includes the effect's id, so each effect from the bow has its own
            // key.
            ModEffectStacking.grant(target,
                    "amethyst_bow_" + BuiltInRegistries.f_256974_.m_7981_(effect),
                    new MobEffectInstance(effect, POTION_TICKS, 0));
        }
    }
}
