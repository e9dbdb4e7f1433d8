/*
 * Forge event handlers that drive wand summons for their whole life. When a summon joins a level,
 * its goals are rebuilt according to the kind string that WandSummonUtil.mark stored in its
 * persistent data. On each server tick, expiry is checked first; the kind's tick routine then
 * runs, and followers that stray too far are teleported back near their owner. Expiry and fox
 * delivery both end with poof and removal of the mob. The STAMPEDE_HITS sets are shared by every
 * hoglin of a group and are cleared when a member expires or the last living one dies.
 * Target-change, drop, experience and interaction events are cancelled or filtered, so summons
 * never turn on their owner, leave no ordinary loot or XP, and can't be used by players if they
 * are allays.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.AllyOwnerHurtByTargetGoal;
import com.allenia.goldswands.entity.AllyOwnerHurtTargetGoal;
import com.allenia.goldswands.entity.FollowWandSummonerGoal;
import com.allenia.goldswands.entity.SpawnSpots;
import com.allenia.goldswands.mixin.BeeHasStungInvoker;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Wand-summon behaviour: target goals on join, per-kind ticking (bee anger, stampede charge,
 * sly fox theft, frog tongue), recall to the owner, expiry, and drop/XP/interaction rules.
 */
@Mod.EventBusSubscriber(modid = "goldswands") // Forge game bus
public final class WandSummonEvents {
    private WandSummonEvents() {}

    /** Beyond this, a following summon is teleported near its owner. */
    private static final double FOLLOW_TELEPORT_DISTANCE = 24.0;
    /** Shorter recall distance for frogs. */
    private static final double FROG_TELEPORT_DISTANCE = 12.0;
    /**
     * Multiplies the stored direction components each tick, so a stored X of 1.0 moves the hoglin
     * 0.6 blocks per tick along X before collisions.
     */
    private static final double STAMPEDE_SPEED = 0.6;
    /**
     * Dealt once to each victim per stampede group.
     */
    private static final float STAMPEDE_DAMAGE = 6.0F;
    /** Upward velocity given to a stampede victim. */
    private static final double STAMPEDE_FLING = 0.9;

    /** Victims already hit by each stampede group, so each is hit only once per group. */
    private static final Map<Long, Set<UUID>> STAMPEDE_HITS = new HashMap<>();
    /**
     * How far a dying stampede hoglin looks for living hoglins of its group: the charge's whole
     * run (40 ticks at 0.6 blocks) plus the 6.4-block line, rounded up.
     */
    private static final double STAMPEDE_GROUP_REACH = 32.0;
    /** Navigation speed of the sly fox. */
    private static final double FOX_SPEED = 1.6;
    /** Distance at which the fox grabs the held item. */
    private static final double FOX_REACH = 1.8;
    /**
     * Ticks between tongue attacks; at the usual 20 ticks per second this is three seconds.
     */
    private static final int FROG_TONGUE_INTERVAL = 60;
    /**
     * Half-width of the search box around the frog, so the reach is a cube rather than a sphere: a
     * hostile 10 blocks off on both X and Z, about 14 blocks away, is still found.
     */
    private static final double FROG_TONGUE_RANGE = 10.0;
    /**
     * Frog damage is this scale divided by the square root of the target's width × width × height,
     * then clamped between FROG_DAMAGE_MIN and FROG_DAMAGE_MAX.
     */
    private static final float FROG_DAMAGE_SCALE = 2.0F;
    private static final float FROG_DAMAGE_MIN = 0.5F;
    private static final float FROG_DAMAGE_MAX = 10.0F;
    /**
     * Dust particle drawn at points along the tongue line in tickFrog.
     */
    private static final DustParticleOptions TONGUE = new DustParticleOptions(new Vector3f(0.9F, 0.35F, 0.45F), 0.8F);

    /**
     * Runs only for Mobs carrying the owner tag. In each case old goals are removed before new
     * ones are added, so the added goals are never caught by the removal predicate. Kinds with no
     * case here, such as allay and frog, keep their vanilla goals.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Mob mob)
                || !WandSummonUtil.isSummon(mob)) return;
        switch (WandSummonUtil.kindOf(mob)) {
            case WandSummonUtil.KIND_HIVE -> {
                // Every existing target goal is cleared, so the bee picks targets only through the
                // ally goals added next.
                mob.f_21346_.m_262460_(g -> true);
                addAllyTargetGoals(mob);
                // Bees follow at speed 1.2; legion and dracosian summons follow at 1.1.
                mob.f_21345_.m_25352_(2, new FollowWandSummonerGoal(mob, 1.2));
            }
            case WandSummonUtil.KIND_LEGION -> {
                // Drop vanilla's nearest-target goals; the other target goals stay.
                mob.f_21346_.m_262460_(g -> g instanceof NearestAttackableTargetGoal);
                addAllyTargetGoals(mob);
                mob.f_21345_.m_25352_(5, new FollowWandSummonerGoal(mob, 1.1));
                mob.m_21553_(false);
            }
            // Sly fox: all of its own goals go; tickFox drives it.
            case WandSummonUtil.KIND_FOX -> {
                mob.f_21346_.m_262460_(g -> true);
                mob.f_21345_.m_262460_(g -> true);
            }
            // Stampeding hoglins run without AI; tickStampede moves them.
            case WandSummonUtil.KIND_STAMPEDE -> mob.m_21557_(true);
            case WandSummonUtil.KIND_HIVE_AMULET -> addAllyTargetGoals(mob);
            // This kind has no constant in WandSummonUtil, so the string here must match exactly
            // what the summoning code passes to mark.
            case "dracosian" -> {
                mob.f_21346_.m_262460_(g -> true);
                addAllyTargetGoals(mob);
                mob.f_21345_.m_25352_(5, new FollowWandSummonerGoal(mob, 1.1));
            }
        }
    }

    /**
     * Target goals that defend the wand user and hunt nearby hostile mobs that are not friendly
     * to it (see {@link WandSummonUtil#isFriendly}).
     */
    private static void addAllyTargetGoals(Mob mob) {
        // 1) Whatever hurt the owner.
        mob.f_21346_.m_25352_(1, new AllyOwnerHurtByTargetGoal(mob));
        // 2) Whatever the owner is attacking.
        mob.f_21346_.m_25352_(2, new AllyOwnerHurtTargetGoal(mob));
        // 3) Nearby hostile mobs that aren't the owner's.
        mob.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(mob, Mob.class, 10, true, false,
                e -> e instanceof Enemy && !WandSummonUtil.isFriendly(mob, e)));
    }

    /**
     * Fires for every living entity on every tick, so non-summons and entities outside a
     * ServerLevel leave at the first check. Expiry is tested before anything else, so an expired
     * summon is removed without running its kind's tick or being recalled.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Mob mob)
                || !WandSummonUtil.isSummon(mob)) return;
        String kind = WandSummonUtil.kindOf(mob);
        // The summon expires once game time is at or past the stored tick: marked at game time
        // 1000 with a 200-tick lifetime, it expires on the first tick at 1200 or later.
        if (level.m_46467_() >= mob.getPersistentData().m_128454_(WandSummonUtil.EXPIRY_TAG)) {
            expire(level, mob, kind);
            return;
        }
        // Null when the owner isn't loaded in this level (see ownerOf). Each tick routine handles
        // a null owner itself.
        LivingEntity owner = WandSummonUtil.ownerOf(mob);
        switch (kind) {
            // These casts require each kind to be marked only on the matching mob class; any other
            // class would throw ClassCastException here on every tick.
            case WandSummonUtil.KIND_HIVE -> tickBee((Bee) mob);
            case WandSummonUtil.KIND_STAMPEDE -> tickStampede(level, (Hoglin) mob, owner);
            case WandSummonUtil.KIND_FOX -> tickFox(level, (Fox) mob, owner);
            case WandSummonUtil.KIND_FROG -> tickFrog(level, (Frog) mob, owner);
        }
        // Only recall when the owner is in this level.
        if (owner == null || owner.m_9236_() != level) return;
        if (kind.equals(WandSummonUtil.KIND_STAMPEDE)) return; // stampede hoglins are never recalled
        // The sly fox walks back to its owner on its own.
        if (kind.equals(WandSummonUtil.KIND_FOX)) return;
        // Distances are compared squared: a frog more than 12 blocks away (144 squared) is
        // recalled, and any other follower past 24 blocks (576).
        double limit = kind.equals(WandSummonUtil.KIND_FROG) ? FROG_TELEPORT_DISTANCE : FOLLOW_TELEPORT_DISTANCE;
        if (mob.m_20280_(owner) > limit * limit) {
            // Pick a clear spot near the owner; the jitter spreads a group so they don't all aim
            // for the same spot.
            var rng = mob.m_217043_();
            // Each horizontal offset is a random draw minus 0.5, times 3: a draw of 0.9 gives (0.9
            // − 0.5) × 3 = 1.2 blocks. The height stays at the owner's.
            var spot = new Vec3(
                    owner.m_20185_() + (rng.m_188500_() - 0.5) * 3, owner.m_20186_(),
                    owner.m_20189_() + (rng.m_188500_() - 0.5) * 3);
            spot = SpawnSpots.clearSpot(level, mob, spot, owner.m_20182_());
            mob.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            mob.m_21573_().m_26573_();
        }
    }

    /**
     * Reached from the timeout in onLivingTick and from the fox giving up in tickFox. The
     * kind-specific cleanup runs while the mob still holds its items; then particles play and the
     * mob is removed. Kinds without a case here simply vanish.
     */
    private static void expire(ServerLevel level, Mob mob, String kind) {
        switch (kind) {
            case WandSummonUtil.KIND_ALLAY -> {
                // Hand the allay's items back to the owner (or drop them), then vanish.
                LivingEntity owner = WandSummonUtil.ownerOf(mob);
                // Each stack in the allay's inventory goes to the owner when possible. The owner
                // may be null, in which case giveOrDrop drops the stack at the allay.
                for (ItemStack held : ((Allay) mob).m_35311_().m_19195_()) {
                    giveOrDrop(owner, mob, held);
                }
            }
            case WandSummonUtil.KIND_FOX -> {
                // Drop whatever the fox still carries.
                ItemStack carried = mob.m_21205_();
                // Only a non-empty carried stack is dropped, at the fox's position.
                if (!carried.m_41619_()) mob.m_19983_(carried.m_41777_());
            }
            case WandSummonUtil.KIND_STAMPEDE ->
                    STAMPEDE_HITS.remove(mob.getPersistentData().m_128454_(HoglinStampedeWandItem.GROUP_TAG));
        }
        WandSummonUtil.poof(level, mob);
        mob.m_146870_();
    }

    /**
     * Empty stacks are ignored. A player owner gets the stack in its inventory first; if that
     * fails, or the owner is not a player, missing or in another level, the stack is spawned as an
     * item half a block above the owner, or else above fallback.
     */
    private static void giveOrDrop(LivingEntity owner, Entity fallback, ItemStack stack) {
        if (stack.m_41619_()) return;
        if (owner instanceof Player p && p.m_150109_().m_36054_(stack)) return;
        // A non-player owner in the same level receives the item as a drop beside it rather than
        // at the summon.
        Entity at = owner != null && owner.m_9236_() == fallback.m_9236_() ? owner : fallback;
        at.m_9236_().m_7967_(new ItemEntity(at.m_9236_(), at.m_20185_(), at.m_20186_() + 0.5, at.m_20189_(), stack));
    }

    /** Keeps a summoned bee angry at its current target and lets it sting again. */
    private static void tickBee(Bee bee) {
        LivingEntity target = bee.m_5448_();
        if (target != null && target.m_6084_()) {
            // The anger target (the target's UUID) and the value 100 are rewritten on every tick
            // while the target lives, so the anger can't run out mid-fight.
            bee.m_6925_(target.m_20148_());
            bee.m_7870_(100);
        }
        if (bee.m_27857_()) {
            // Reset the stung flag so the bee can sting again.
            ((BeeHasStungInvoker) bee).goldswands$setHasStung(false);
        }
    }

    /** Drives a stampeding hoglin along its stored direction, hitting each victim once per group. */
    private static void tickStampede(ServerLevel level, Hoglin hoglin, LivingEntity owner) {
        // The direction comes from X and Z components in persistent data. The hoglin never turns
        // toward anything and keeps running this way until it expires.
        double dx = hoglin.getPersistentData().m_128459_("GoldswandsStampedeDirX");
        double dz = hoglin.getPersistentData().m_128459_("GoldswandsStampedeDirZ");
        // Gravity is applied by hand while airborne.
        double vy = hoglin.m_20096_() ? 0 : (hoglin.m_20184_().f_82480_ - 0.08) * 0.98;
        hoglin.m_20334_(dx * STAMPEDE_SPEED, vy, dz * STAMPEDE_SPEED);
        // Velocity is set and then applied here with move, because the hoglin has no AI to move
        // it. move handles block collisions.
        hoglin.m_6478_(MoverType.SELF, hoglin.m_20184_());
        // A trail of 2 particles is spawned every second tick.
        if (hoglin.f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123796_,
                    hoglin.m_20185_(), hoglin.m_20186_() + 0.1, hoglin.m_20189_(), 2, 0.4, 0.0, 0.4, 0.01);
        }
        long group = hoglin.getPersistentData().m_128454_(HoglinStampedeWandItem.GROUP_TAG);
        // All hoglins of one group share this set, so a victim trampled by one hoglin is skipped
        // by the rest of the herd.
        Set<UUID> hit = STAMPEDE_HITS.computeIfAbsent(group, g -> new HashSet<>());
        // Victims are living entities inside the hoglin's box grown by 0.4 blocks, excluding the
        // hoglin itself, dead entities and anything friendly to the owner.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                hoglin.m_20191_().m_82400_(0.4),
                e -> e != hoglin && e.m_6084_() && !WandSummonUtil.isFriendly(hoglin, e))) {
            // Set.add returns false for a UUID already hit, which enforces the once-per-group
            // rule.
            if (!hit.add(victim.m_20148_())) continue;
            // If the owner is a player, the damage is credited to that player; otherwise it counts
            // as the hoglin's own attack.
            victim.m_6469_(owner instanceof Player p ? level.m_269111_().m_269075_(p)
                    : level.m_269111_().m_269333_(hoglin), STAMPEDE_DAMAGE);
            // The victim is thrown along the stampede direction at the same horizontal speed and
            // upward by STAMPEDE_FLING.
            victim.m_20334_(dx * STAMPEDE_SPEED, STAMPEDE_FLING, dz * STAMPEDE_SPEED);
            victim.f_19864_ = true;
            level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    SoundEvents.f_11958_, SoundSource.HOSTILE, 1, 1);
        }
    }

    /** Sly Fox: stalk the wand-target, grab its held stack, bring it home. */
    private static void tickFox(ServerLevel level, Fox fox, LivingEntity owner) {
        // Two phases, chosen by whether the fox holds something: holding means returning to the
        // owner, empty-handed means chasing the target stored in persistent data.
        ItemStack carried = fox.m_21205_();
        if (!carried.m_41619_()) {
            // While the owner is missing or in another level, the fox keeps the item and waits;
            // when its lifetime ends, expire drops the item.
            if (owner == null || owner.m_9236_() != level) return;
            fox.m_21573_().m_5624_(owner, FOX_SPEED);
            // Delivery happens within 2 blocks, a little more than FOX_REACH.
            if (fox.m_20270_(owner) <= 2) {
                giveOrDrop(owner, fox, carried.m_41777_());
                fox.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                level.m_6263_(null, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                        SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8F, 1.2F);
                // Delivered: vanish.
                WandSummonUtil.poof(level, fox);
                fox.m_146870_();
            }
            return;
        }
        // A missing tag, or a target that isn't loaded in this level, gives null, which falls
        // through to giving up.
        Entity found = fox.getPersistentData().m_128403_("GoldswandsSlyFoxTarget")
                ? level.m_8791_(fox.getPersistentData().m_128342_("GoldswandsSlyFoxTarget")) : null;
        // The chase continues only while the target is alive and holds something in its main hand.
        // If either check fails, the fox expires.
        if (found instanceof LivingEntity target && target.m_6084_()
                && !target.m_21205_().m_41619_()) {
            fox.m_21573_().m_5624_(target, FOX_SPEED);
            fox.m_21563_().m_148051_(target);
            // Within 1.8 blocks, the target's main-hand item moves to the fox and the target's
            // hand is emptied, so the next tick takes the return-to-owner branch.
            if (fox.m_20270_(target) <= FOX_REACH) {
                ItemStack stolen = target.m_21205_().m_41777_();
                target.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
                fox.m_8061_(EquipmentSlot.MAINHAND, stolen);
                fox.m_21409_(EquipmentSlot.MAINHAND, 2.0F); // above 1, so the stolen item always drops
                level.m_6263_(null, fox.m_20185_(), fox.m_20186_(), fox.m_20189_(),
                        SoundEvents.f_11945_, SoundSource.NEUTRAL, 1, 1);
            }
            return;
        }
        // Target gone or empty-handed: give up.
        expire(level, fox, WandSummonUtil.KIND_FOX);
    }

    /** Frog: every few seconds lashes the nearest hostile with its tongue and pulls it toward the owner. */
    private static void tickFrog(ServerLevel level, Frog frog, LivingEntity owner) {
        // The frog attacks only while the owner is in the same level, because the pull aims at the
        // owner.
        if (owner == null || owner.m_9236_() != level) return;
        // Offset by entity id so frogs don't all lash on the same tick.
        if ((frog.f_19797_ + frog.m_19879_()) % FROG_TONGUE_INTERVAL != 0) return;
        // The closest visible hostile that isn't friendly.
        LivingEntity target = level.m_6443_(LivingEntity.class,
                        frog.m_20191_().m_82400_(FROG_TONGUE_RANGE),
                        e -> e instanceof Enemy && e.m_6084_() && !WandSummonUtil.isFriendly(frog, e)
                                && frog.m_142582_(e))
                .stream().min((first, second) -> Double.compare(first.m_20280_(frog), second.m_20280_(frog)))
                .orElse(null);
        if (target == null) return;
        // Tongue particles from the frog's eyes to the target's middle.
        Vec3 from = frog.m_146892_();
        // The tongue ends at the target's mid-height rather than at its feet.
        Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() / 2.0, 0);
        Vec3 line = to.m_82546_(from);
        double length = line.m_82553_();
        ParticleBatch batch = new ParticleBatch(level);
        // Dust points are placed every 0.3 blocks from the eyes, about 20 for a 6-block line, and
        // are sent together in one batch.
        for (double t = 0; t < length; t += 0.3) {
            Vec3 p = from.m_82549_(line.m_82490_(t / length));
            batch.add(TONGUE, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        batch.send();
        level.m_6263_(null, frog.m_20185_(), frog.m_20186_(), frog.m_20189_(),
                SoundEvents.f_215697_, SoundSource.NEUTRAL, 1, 1);
        // Smaller targets take more damage, clamped between the minimum and maximum.
        double volume = Math.max(0.001, target.m_20205_() * target.m_20205_() * target.m_20206_());
        float damage = (float) (FROG_DAMAGE_SCALE / Math.sqrt(volume));
        damage = Math.max(FROG_DAMAGE_MIN, Math.min(FROG_DAMAGE_MAX, damage));
        // The damage counts as the frog's own attack and is not credited to the owner.
        target.m_6469_(frog.m_269291_().m_269333_(frog), damage);
        // Dead targets don't drag.
        if (!target.m_6084_()) return;
        // Horizontal pull toward the owner, stronger the farther away.
        Vec3 toOwner = owner.m_20182_().m_82546_(target.m_20182_());
        Vec3 flat = new Vec3(toOwner.f_82479_, 0, toOwner.f_82481_);
        // Strength is 0.12 per block of horizontal distance, clamped to 0.4–1.4: 5 blocks gives
        // 0.6, 2 blocks gives 0.4 and 15 blocks gives 1.4.
        double strength = Math.max(0.4, Math.min(1.4, flat.m_82553_() * 0.12));
        // When the target is almost directly above or below the owner (squared horizontal length
        // at most 0.0001), there is no horizontal pull, only the upward 0.4.
        Vec3 pull = flat.m_82556_() > 1.0E-4
                ? flat.m_82541_().m_82490_(strength) : Vec3.f_82478_;
        target.m_20334_(pull.f_82479_, 0.4, pull.f_82481_);
        target.f_19864_ = true;
    }

    /** Summons never switch their target to the wand user or its allies. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Cancelling keeps the old target. A null new target never cancels, because isFriendly
        // returns false for null.
        if (WandSummonUtil.isSummon(event.getEntity())
                && WandSummonUtil.isFriendly(event.getEntity(), event.getNewTarget())) {
            event.setCanceled(true);
        }
    }

    /** Summons drop no loot, except the sly fox's carried item and the allay's non-template items. */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // For other kinds, cancelling the whole event removes every drop. The fox's stolen item
        // drops because tickFox set its main-hand drop chance above 1.
        LivingEntity entity = event.getEntity();
        if (!WandSummonUtil.isSummon(entity)) return;
        switch (WandSummonUtil.kindOf(entity)) {
            case WandSummonUtil.KIND_FOX -> {} // the stolen item should actually drop
            // The allay's template item is not dropped.
            case WandSummonUtil.KIND_ALLAY -> event.getDrops().removeIf(drop -> AllayBeaconWandItem.isTemplate(drop.m_32055_()));
            default -> event.setCanceled(true);
        }
    }

    /** Summons drop no experience. */
    @SubscribeEvent
    public static void onXp(LivingExperienceDropEvent event) {
        if (WandSummonUtil.isSummon(event.getEntity())) event.setCanceled(true);
    }

    /**
     * The last living hoglin of a stampede group to die clears the group's hit set, as expiry
     * does; while others of the group still run, the set stays so they skip victims already hit.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.m_9236_().m_5776_() && WandSummonUtil.isSummon(entity)
                && WandSummonUtil.KIND_STAMPEDE.equals(WandSummonUtil.kindOf(entity))) {
            long group = entity.getPersistentData().m_128454_(HoglinStampedeWandItem.GROUP_TAG);
            if (entity.m_9236_().m_6443_(Hoglin.class, entity.m_20191_().m_82400_(STAMPEDE_GROUP_REACH),
                    h -> h != entity && h.m_6084_() && WandSummonUtil.isSummon(h)
                            && h.getPersistentData().m_128454_(HoglinStampedeWandItem.GROUP_TAG) == group).isEmpty()) {
                STAMPEDE_HITS.remove(group);
            }
        }
    }

    /** Players can't interact with summoned allays, through either interaction event. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (isAllaySummon(event.getTarget())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (isAllaySummon(event.getTarget())) event.setCanceled(true);
    }

    /**
     * Both interaction handlers share this check, so summons of any other kind stay interactable.
     */
    private static boolean isAllaySummon(Entity e) {
        return WandSummonUtil.isSummon(e) && WandSummonUtil.KIND_ALLAY.equals(WandSummonUtil.kindOf(e));
    }
}
