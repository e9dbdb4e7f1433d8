/*
 * Arms a one-shot replacement for the player's next melee hit and resolves it when that player
 * next attacks a living entity on the server: the normal attack is cancelled and concuss deals the
 * replacement hit and starts the daze. Arming stores three tags in the player's persistent data.
 * onAttackEntity reads those tags, clears them through disarm, and then runs concuss. A possessed
 * player skips the tags and concusses the mage body's current target at once. Dazed mobs sit in
 * the static DAZED map until their end tick: onLivingTick keeps wiping their AI and onChangeTarget
 * cancels any new target.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.entity.MageEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Concussion: once armed, the player's next attack on a living target is cancelled and
 * replaced by a hit worth half of the attacker's current health, which dazes a mob target
 * (its AI wiped, pathing halted and target cleared) for 2s. The damage multiplier and the
 * true-damage flag are snapshotted when the spell is armed. */
@Mod.EventBusSubscriber(modid = "goldswands")
public class ConcussionEvents {

    private static final String ARMED_TAG = "GoldswandsConcussionArmed";
    private static final String DAMAGE_MULT_TAG = "GoldswandsConcussionDamageMult";
    private static final String TRUE_DAMAGE_TAG = "GoldswandsConcussionTrueDamage";
    private static final int DAZE_TICKS = 40; // 2s

    /** Entity UUID -> game tick the daze ends. */
    private static final Map<UUID, Long> DAZED = new HashMap<>();

    /**
     * True only while an armed charge is stored; disarm removes this tag, which this check then
     * reports as unarmed.
     */
    public static boolean isArmed(Player player) {
        return player.getPersistentData().m_128471_(ARMED_TAG);
    }

    public static void arm(Player player) {
        var body = MageEntity.bodyOf(player);
        // When the player is possessing a mage body, no charge is stored: the hit, if any, happens
        // now and arm returns.
        if (body != player) {
            // Possessed: the concussion lands on the mage's current target immediately.
            if (body instanceof Mob conjured && conjured.m_5448_() != null
                    && conjured.m_5448_().m_6084_() && player.m_9236_() instanceof ServerLevel serverLevel) {
                // The mage body is the booster, so the damage is half of the body's health rather
                // than the player's. The multiplier and true-damage flag are computed the same way
                // arm would snapshot them.
                concuss(serverLevel, player, body, conjured.m_5448_(),
                        ModDamageSources.damageMultiplier()
                                * CursedSteelState.damageFactorFor(player),
                        FalseGodState.isActive(player)
                                || PerfectLieState.isGuaranteedThisCast());
            }
            // With no live target, or outside a ServerLevel, a possessed cast does nothing and
            // nothing is armed for later.
            return;
        }
        var data = player.getPersistentData();
        // Arming again overwrites the earlier snapshot rather than stacking with it.
        data.m_128379_(ARMED_TAG, true);
        // Snapshot the damage multiplier at arm time.
        data.m_128350_(DAMAGE_MULT_TAG,
                ModDamageSources.damageMultiplier()
                        * CursedSteelState.damageFactorFor(player));
        // True damage is chosen if either FalseGodState is active or PerfectLieState guarantees
        // this cast; the flag is frozen here, so later changes to either state do not affect it.
        data.m_128379_(TRUE_DAMAGE_TAG,
                FalseGodState.isActive(player) || PerfectLieState.isGuaranteedThisCast());
        // The tags are set on any side, but the arming sound plays only when the level is a
        // ServerLevel.
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11677_, player.m_5720_(), 1.0f, 0.6f);
        }
    }

    /**
     * All three tags go together, so a later arm always starts from a fresh snapshot.
     */
    private static void disarm(Player player) {
        var data = player.getPersistentData();
        data.m_128473_(ARMED_TAG);
        data.m_128473_(DAMAGE_MULT_TAG);
        data.m_128473_(TRUE_DAMAGE_TAG);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        var player = event.getEntity();
        // Client-side events and unarmed players return untouched, so ordinary attacks proceed.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel) || !isArmed(player)) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return; // keep the charge

        // Cancelling suppresses the ordinary attack, so the target takes only the concussion hit.
        event.setCanceled(true);

        var data = player.getPersistentData();
        // A charge stored without a multiplier falls back to 1, leaving the damage unscaled.
        float mult = data.m_128441_(DAMAGE_MULT_TAG) ? data.m_128457_(DAMAGE_MULT_TAG) : 1.0f;
        boolean trueDamage = data.m_128471_(TRUE_DAMAGE_TAG);
        // The charge is consumed before the hit is dealt, so each arm is spent exactly once.
        disarm(player);
        concuss(serverLevel, player, player, target, mult, trueDamage);
    }

    /** One concussion hit: half of {@code booster}'s current health, scaled by {@code mult}
     * and credited to {@code caster}, plus the daze on a surviving mob target. */
    private static void concuss(ServerLevel serverLevel, Player caster,
                                LivingEntity booster, LivingEntity target,
                                float mult, boolean trueDamage) {
        // Example: a booster at 18 health with mult 2 deals 18 / 2 * 2 = 18. Because the damage
        // follows current health, a wounded booster hits weaker.
        float damage = booster.m_21223_() / 2.0f * mult;
        DamageSource src = trueDamage
                ? ModDamageSources.trueDamage(serverLevel, caster)
                : serverLevel.m_269111_().m_269075_(caster);
        target.m_6469_(src, damage);

        serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11668_, caster.m_5720_(), 0.6f, 0.5f);
        serverLevel.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12314_, caster.m_5720_(), 1.0f, 0.8f);
        serverLevel.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.6),
                target.m_20189_(), 20, 0.3, 0.3, 0.3, 0.3);

        // The daze applies only if the target survived the hit and is a Mob; players and other
        // living entities only take the damage.
        if (target.m_6084_() && target instanceof Mob mob) {
            // Concussing an already dazed mob replaces its end tick, which restarts the 40-tick
            // window.
            DAZED.put(mob.m_20148_(), serverLevel.m_46467_() + DAZE_TICKS);
            if (mob instanceof NeutralMob neutralMob) {
                neutralMob.m_21662_();
            }
            mob.m_6703_(null);
            wipeAi(mob);
        }
    }

    /** Clears a mob's target, navigation, running goals and target-related brain memories. */
    private static void wipeAi(Mob mob) {
        mob.m_6710_(null);
        mob.m_21561_(false);
        mob.m_21573_().m_26573_();
        // Running goals in both goal selectors are stopped, alongside the brain memories cleared
        // below, so goal-driven and brain-driven AI are both interrupted.
        mob.f_21345_.m_25386_().forEach(WrappedGoal::m_8041_);
        mob.f_21346_.m_25386_().forEach(WrappedGoal::m_8041_);
        var brain = mob.m_6274_();
        brain.m_21936_(MemoryModuleType.f_26372_);
        brain.m_21936_(MemoryModuleType.f_26334_);
        brain.m_21936_(MemoryModuleType.f_26381_);
        brain.m_21936_(MemoryModuleType.f_26382_);
        brain.m_21936_(MemoryModuleType.f_26370_);
        brain.m_21936_(MemoryModuleType.f_26371_);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Returns early when nothing is dazed, because this handler fires for every living entity
        // on every tick.
        if (DAZED.isEmpty() || !(event.getEntity() instanceof Mob mob)) return;
        if (!(mob.m_9236_() instanceof ServerLevel serverLevel)) return;
        Long end = DAZED.get(mob.m_20148_());
        if (end == null) return;
        // The entry stays in force until the end tick is reached or the mob is no longer alive;
        // either case falls through to removal.
        if (serverLevel.m_46467_() < end && mob.m_6084_()) {
            wipeAi(mob); // re-applied every tick while dazed
            return;
        }
        // This is the only removal, so an entry remains in DAZED until its mob ticks again on a
        // server level.
        DAZED.remove(mob.m_20148_());
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Only attempts to acquire a target are blocked; a change to null always passes.
        if (event.getNewTarget() == null) return;
        Long end = DAZED.get(event.getEntity().m_20148_());
        // The check reads the entity's own level time and never removes entries; an expired entry
        // is left for onLivingTick to clear.
        if (end != null && event.getEntity().m_9236_().m_46467_() < end) {
            event.setCanceled(true);
        }
    }
}
