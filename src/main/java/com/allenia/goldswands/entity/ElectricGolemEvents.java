/*
 * Summons a Ghast-based electric golem for a player, then changes how owned golems act through
 * Forge events. summon writes the player's UUID under OWNER_TAG in the golem's persistent data,
 * and both handlers use that tag to recognise owned golems. When an owned ghast's large fireball
 * joins a server level, the fireball is cancelled and replaced by a lightning bolt at the ghast's
 * current target, carrying the owner for kill credit. A living-tick handler grants owned golems a
 * stacked effect every 80 ticks.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.SpellKillCredit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class ElectricGolemEvents {

    static final String OWNER_TAG = "GoldswandsElectricGolemOwner";
    static final String GOLEM_BOLT_TAG = "GoldswandsElectricGolemBolt";

    /**
     * The golem is only added to the level after its tag, target goal and health are set, so it
     * enters the world already owned. If the factory returns null, nothing is spawned and no sound
     * plays.
     */
    public static void summon(ServerLevel level, Player player) {
        Ghast golem = ModEntities.ELECTRIC_GOLEM.get().m_20615_(level);
        if (golem == null) return;

        golem.m_7678_(player.m_20185_(), player.m_20186_() + 2.0, player.m_20189_(), player.m_146908_(), 0);
        golem.m_21530_();
        golem.getPersistentData().m_128362_(OWNER_TAG, player.m_20148_());
        // This priority-2 goal takes the nearest Mob that is an Enemy and has no OWNER_TAG, so
        // owned electric golems never pick each other as targets.
        golem.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(golem, Mob.class, 10,
                true, false, entity -> entity instanceof Enemy
                && !entity.getPersistentData().m_128403_(OWNER_TAG)));
        // With cursed steel active, the max-health base is doubled (for example 10 becomes 20),
        // and health is then set to the new maximum so the golem spawns full rather than at the
        // old value.
        if (CursedSteelState.isActiveFor(player)) {
            AttributeInstance maxHealth = golem.m_21051_(Attributes.f_22276_);
            if (maxHealth != null) {
                maxHealth.m_22100_(maxHealth.m_22115_() * 2.0);
                golem.m_21153_(golem.m_21233_());
            }
        }
        level.m_7967_(golem);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12090_, player.m_5720_(), 1.0f, 1.0f);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only large fireballs owned by a Ghast with OWNER_TAG, in a server level, are handled;
        // every other fireball joins as usual.
        if (!(event.getEntity() instanceof LargeFireball fireball)) return;
        if (!(fireball.m_19749_() instanceof Ghast ghast)) return;
        if (!ghast.getPersistentData().m_128403_(OWNER_TAG)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // The cancel comes before the target check, so an owned golem with no target fires nothing
        // at all.
        event.setCanceled(true);

        LivingEntity target = ghast.m_5448_();
        if (target == null) return;

        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt == null) return;
        // The bolt goes to the target's position at the moment of firing and does not track the
        // target afterwards.
        bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        SpellKillCredit.setBoltCause(bolt, GolemUtil.getOwner(ghast));
        bolt.getPersistentData().m_128379_(GOLEM_BOLT_TAG, true);

        // The owner UUID is stored under the same key string as OWNER_TAG, but only when an owner
        // resolves. GOLEM_BOLT_TAG and the bolt cause are set either way, and the cause may be
        // null.
        LivingEntity owner = GolemUtil.getOwner(ghast);
        if (owner != null) {
            bolt.getPersistentData().m_128362_("GoldswandsElectricGolemOwner", owner.m_20148_());
        }

        level.m_7967_(bolt);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Ghast ghast)) return;
        // Owned golems are only handled on the server side.
        if (ghast.m_9236_().m_5776_()) return;
        if (!ghast.getPersistentData().m_128403_(OWNER_TAG)) return;
        // This runs when the tick counter is a multiple of 80. The effect lasts 100 ticks, so it
        // outlasts the 80-tick gap by 20 and should not lapse between grants. The effect uses
        // amplifier 1 and is neither ambient nor visible.
        if (ghast.f_19797_ % 80 == 0) {
            ModEffectStacking.grant(ghast, "electric_golem_resistance",
                    new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, false));
        }
    }
}
