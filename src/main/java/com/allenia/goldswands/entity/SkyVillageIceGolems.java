/*
 * Makes tagged snow golems into village guards. spawn creates one with the TAG flag and a health
 * of 20. When a tagged golem joins the level it gets a top-priority goal to strike back, and
 * snowballs it throws are cancelled and replaced with icicle shots. A hurt villager or golem
 * rallies every idle tagged golem nearby against the attacker, and a once-a-second tick drops
 * targets that are gone, too far away or not fair to fight. Membership is decided only by
 * isVillageGolem: a SnowGolem with the boolean TAG set in its persistent data.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Snow golems that guard sky villages. They shoot icicles instead of snowballs and rally
 * against anyone who hurts a villager or one of them.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SkyVillageIceGolems {

    /**
     * Boolean flag in a golem's persistent data that marks it as a village golem.
     */
    public static final String TAG = "GoldswandsSkyVillageIceGolem";

    /** How far a golem reacts when anyone in the village is struck. */
    private static final double ALERT_RADIUS = 32;
    /** Beyond this distance a golem drops its target. */
    private static final double GIVE_UP_RANGE = 40.0;

    private SkyVillageIceGolems() {}

    public static boolean isVillageGolem(Entity entity) {
        return entity instanceof SnowGolem && entity.getPersistentData().m_128471_(TAG);
    }

    /**
     * Whether a shot from a village golem would hit a friend: a villager, another village
     * golem, or an entity of the other allied type.
     */
    static boolean isFriendly(Entity shooter, Entity hit) {
        // False whenever the shooter is not a village golem, whatever was hit.
        return isVillageGolem(shooter)
                && (hit instanceof Villager || isVillageGolem(hit) || hit.m_6095_() == EntityType.f_20460_);
    }

    /** Places one village golem. */
    public static void spawn(ServerLevel level, BlockPos pos) {
        SnowGolem golem = EntityType.f_20528_.m_20615_(level);
        // If the golem can't be created, nothing is spawned.
        if (golem == null) return;
        // Centres the golem on the block and gives it a random facing.
        golem.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360F, 0F);
        golem.m_6518_(level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null);
        golem.getPersistentData().m_128379_(TAG, true);
        golem.m_21530_();
        AttributeInstance health = golem.m_21051_(Attributes.f_22276_);
        // The health attribute is set to 20 before the health itself, so the value of 20 is not
        // limited by a lower previous maximum.
        if (health != null) health.m_22100_(20);
        golem.m_21153_(20F);
        level.m_7967_(golem);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only server levels are handled; client-side joins are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        if (isVillageGolem(event.getEntity())) {
            SnowGolem golem = (SnowGolem) event.getEntity();
            // Highest priority: strike back at whatever hurt this golem.
            golem.f_21346_.m_25352_(0, new HurtByTargetGoal(golem));
            return;
        }

        // Village golems fire icicles instead of snowballs.
        if (event.getEntity() instanceof Snowball ball && isVillageGolem(ball.m_19749_())) {
            // Cancelling keeps the snowball out of the world; the icicle is fired from the golem
            // that threw it.
            event.setCanceled(true);
            IceGolemEvents.castIcicleShot(level, (SnowGolem) ball.m_19749_());
        }
    }

    /** Village golems never grief. */
    @SubscribeEvent
    public static void onMobGriefing(EntityMobGriefingEvent event) {
        if (isVillageGolem(event.getEntity())) event.setResult(Event.Result.DENY);
    }

    /**
     * When a villager or village golem is hurt, every village golem within {@code ALERT_RADIUS}
     * that has no living target turns on the attacker.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        // Only villagers and village golems raise the alert; the attacker must be a living entity
        // other than the victim.
        if (!(victim instanceof Villager) && !isVillageGolem(victim)) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == victim) return;
        // Villagers and village golems never raise the alert against each other.
        if (isVillageGolem(attacker) || attacker instanceof Villager) return;
        // Creative and spectator players are ignored.
        if (!canFight(attacker)) return;

        // The search box is the victim's box grown by 32 on every side, so it covers a cube rather
        // than a sphere.
        for (SnowGolem golem : level.m_6443_(SnowGolem.class,
                victim.m_20191_().m_82400_(ALERT_RADIUS),
                g -> g.m_6084_() && isVillageGolem(g))) {
            LivingEntity current = golem.m_5448_();
            // A golem that already has a living target keeps it; only idle golems switch to the
            // attacker.
            if (current == null || !current.m_6084_()) golem.m_6710_(attacker);
        }
    }

    /**
     * Once a second, drops a target that is dead, in another dimension, beyond
     * {@code GIVE_UP_RANGE}, or no longer fair to fight.
     */
    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof SnowGolem golem)) return;
        // Skips the client side and runs only on every 20th tick of the golem's life.
        if (golem.m_9236_().f_46443_ || golem.f_19797_ % 20 != 0) return;
        if (!isVillageGolem(golem)) return;
        LivingEntity t = golem.m_5448_();
        if (t == null) return;
        // Compares squared distances: 40 * 40 = 1600, so a target more than 40 blocks away is
        // dropped.
        if (!t.m_6084_() || t.m_9236_() != golem.m_9236_() || golem.m_20280_(t) > GIVE_UP_RANGE * GIVE_UP_RANGE
                || !canFight(t)) {
            golem.m_6710_(null);
        }
    }

    /** Whether a living target is a fair fight: anything but creative or spectator players. */
    private static boolean canFight(LivingEntity target) {
        // Non-players are always fair targets; players count only when they are in neither
        // creative nor spectator mode.
        return !(target instanceof Player p) || (!p.m_7500_() && !p.m_5833_());
    }
}
