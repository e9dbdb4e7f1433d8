/*
 * Keeps summoned golems from harming their owner or each other, and keeps them near the owner.
 * onAttack cancels hits between a golem and its owner and between any two golems. onGolemBolt
 * spares golems and the recorded owner from lightning flagged as a golem bolt. On each server tick
 * onLivingTick drops forbidden targets and moves a golem more than 50 blocks away back beside its
 * owner.
 */
package com.allenia.goldswands.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class GolemFriendlyFireEvents {

    private static final double MAX_OWNER_DISTANCE = 50.0;
    /**
     * 50 squared is 2500, compared with squared distance in onLivingTick.
     */
    private static final double MAX_OWNER_DISTANCE_SQ = MAX_OWNER_DISTANCE * MAX_OWNER_DISTANCE;

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (attacker == null) return;

        Entity target = event.getEntity();
        boolean attackerGolem = GolemUtil.isSummonedGolem(attacker);
        boolean targetGolem = GolemUtil.isSummonedGolem(target);

        if (!attackerGolem && !targetGolem) return;

        // A golem hitting any golem is cancelled whoever owns the target, so golems of rival
        // owners cannot fight each other either.
        if (attackerGolem && (target == GolemUtil.getOwner(attacker) || targetGolem)) {
            event.setCanceled(true);
        } else if (targetGolem && attacker == GolemUtil.getOwner(target)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onGolemBolt(EntityStruckByLightningEvent event) {
        CompoundTag boltData = event.getLightning().getPersistentData();
        // Lightning without this flag is ignored, so other bolts still hit everyone.
        if (!boltData.m_128471_("GoldswandsElectricGolemBolt")) return;

        var struck = event.getEntity();
        // The owner is matched by the UUID stored on the bolt, so it is spared even when GolemUtil
        // would not report it as anyone's owner.
        if (GolemUtil.isSummonedGolem(struck)
                || (boltData.m_128403_("GoldswandsElectricGolemOwner")
                && struck.m_20148_().equals(boltData.m_128342_("GoldswandsElectricGolemOwner")))) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity ent = event.getEntity();
        if (ent.m_9236_().m_5776_()) return;
        if (!(ent instanceof Mob golem)) return;
        if (!GolemUtil.isSummonedGolem(golem)) return;

        LivingEntity target = golem.m_5448_();
        if (target != null) {
            // Targets whose hits onAttack would cancel anyway are cleared, so the golem does not
            // keep chasing them.
            if (target == GolemUtil.getOwner(golem) || GolemUtil.isSummonedGolem(target)) {
                golem.m_6710_(null);
            }
        }

        LivingEntity owner = GolemUtil.getOwner(golem);
        if (owner != null && golem.m_20280_(owner) > MAX_OWNER_DISTANCE_SQ) {
            // Each axis offset is (r - 0.5) * 4, so r = 0.9 puts the golem 1.6 blocks from the
            // owner; y is copied from the owner.
            double ox = (golem.m_217043_().m_188500_() - 0.5) * 4.0;
            double oz = (golem.m_217043_().m_188500_() - 0.5) * 4.0;
            golem.m_6021_(owner.m_20185_() + ox, owner.m_20186_(), owner.m_20189_() + oz);
            golem.m_21573_().m_26573_();
        }
    }
}
