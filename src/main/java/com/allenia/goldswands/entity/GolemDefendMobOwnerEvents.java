/*
 * Makes a summoned golem defend an owner that is a living non-player entity. On each server tick,
 * a golem with no live target takes the threat from owner.m_21188_(). If that threat fails
 * isValidThreat and the owner is a Mob, the owner's own target is tried instead. Whichever
 * candidate passes becomes the golem's target.
 */
package com.allenia.goldswands.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "goldswands")
public class GolemDefendMobOwnerEvents {
    /**
     * Kept squared to compare with squared distance: 32 blocks gives 1024.
     */
    private static final double DEFEND_RANGE_SQ = 32.0 * 32.0;

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity ent = event.getEntity();
        if (ent.m_9236_().m_5776_()) return;
        if (!(ent instanceof Mob golem)) return;
        if (!GolemUtil.isSummonedGolem(golem)) return;

        LivingEntity owner = GolemUtil.getOwner(golem);
        if (owner == null || !owner.m_6084_() || owner instanceof Player) return;

        LivingEntity current = golem.m_5448_();
        // A golem already chasing a live target keeps it; only an empty or dead target is
        // replaced.
        if (current != null && current.m_6084_()) return;

        LivingEntity threat = owner.m_21188_();
        if (!isValidThreat(golem, owner, threat) && owner instanceof Mob ownerMob) {
            threat = ownerMob.m_5448_();
        }
        if (!isValidThreat(golem, owner, threat)) return;

        golem.m_6710_(threat);
    }

    private static boolean isValidThreat(Mob golem, LivingEntity owner, @Nullable LivingEntity threat) {
        if (threat == null || !threat.m_6084_()) return false;
        if (threat == golem || threat == owner) return false;
        // Golems with the same owner are never set on each other.
        if (GolemUtil.isSummonedGolem(threat) && GolemUtil.getOwner(threat) == owner) return false;
        if (!golem.m_6779_(threat)) return false;
        // For example, a threat 40 blocks away gives 1600, over 1024, and is rejected.
        return golem.m_20280_(threat) <= DEFEND_RANGE_SQ;
    }
}
