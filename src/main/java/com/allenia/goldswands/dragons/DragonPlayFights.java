/*
 * Runs a per-dragon tick that pairs idle, full-health fire and water dragons into timed play bouts
 * and then drives each bout. All state lives in each dragon's persistent data under three keys:
 * the partner's UUID, the tick the bout ends and the tick the rest ends. Pairing writes both
 * dragons' keys at once. Either dragon's tick can end the bout for both by calling stop, which
 * removes the partner key and starts the rest. While partnered, each dragon circles and swats on
 * its own tick, so both act the same way.
 */
package com.allenia.goldswands.dragons;

import java.util.Comparator;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Play fights between idle tame fire and water dragons; a bout ends on timeout, when either one
 *  drops to three quarters health or stops being idle, followed by a rest period. */
public final class DragonPlayFights {

    /**
     * Keys in each dragon's persistent data: PARTNER holds a UUID, while UNTIL and REST hold
     * game-time ticks.
     */
    private static final String PARTNER = "GoldswandsPlayPartner";
    private static final String UNTIL = "GoldswandsPlayUntil";
    private static final String REST = "GoldswandsPlayRest";

    private DragonPlayFights() {}

    /**
     * The same test is applied to both partners on every bout tick, so one of them failing any of
     * these four checks ends the bout for both.
     */
    private static boolean idle(TameDragon d) {
        return d.m_6084_() && d.m_5448_() == null && !d.m_20160_() && !d.m_21827_();
    }

    private static boolean full(TameDragon d) {
        // only dragons at full health start a bout
        return d.m_21223_() >= d.m_21233_();
    }

    private static boolean opposite(TameDragon a, TameDragon b) {
        return (a.isFire() && b.isWater()) || (a.isWater() && b.isFire());
    }

    /**
     * A partnered dragon only runs its bout and returns; an unpartnered one may look for a partner
     * instead.
     */
    public static void tick(ServerLevel level, TameDragon dragon) {
        if (!dragon.isFire() && !dragon.isWater()) return;      // only fire and water dragons play
        CompoundTag tag = dragon.getPersistentData();
        long now = level.m_46467_();

        if (tag.m_128403_(PARTNER)) {
            Entity other = level.m_8791_(tag.m_128342_(PARTNER));
            // The bout goes on only while the partner is still found by UUID as a TameDragon, both
            // are idle, UNTIL hasn't passed and both stay strictly above three quarters health;
            // any failure drops to the else branch.
            if (other instanceof TameDragon partner && idle(dragon) && idle(partner)
                    && now <= tag.m_128454_(UNTIL) && dragon.m_21223_() > dragon.m_21233_() * 0.75F
                    && partner.m_21223_() > partner.m_21233_() * 0.75F) {
                // circle the midpoint between the two and keep looking at the partner
                Vec3 mid = dragon.m_20182_().m_82549_(partner.m_20182_()).m_82490_(0.5);
                // Radius 2 around the midpoint, one block above it; at angle now * 0.1, half a turn
                // further for the water dragon, a full circle takes about 63 ticks (2π / 0.1).
                double angle = now * 0.1 + (dragon.isFire() ? 0 : Math.PI);
                dragon.m_21566_().m_6849_(mid.f_82479_ + Math.sin(angle) * 2,
                        mid.f_82480_ + 1, mid.f_82481_ + Math.cos(angle) * 2, 1.0);
                dragon.m_21563_().m_24960_(partner, 30, 30);
                // every 30 ticks a light swat that never takes the partner below three quarters health
                if ((now + dragon.m_19879_()) % 30 == 0 && dragon.m_20270_(partner) < 6) {
                    // The swat is 3% of max health, e.g. 3 for a max of 100, dealt only if the
                    // partner ends at 75 or more; landing exactly on 75 then fails the strict
                    // check above and ends the bout.
                    float swat = partner.m_21233_() * 0.03F;
                    if (partner.m_21223_() - swat >= partner.m_21233_() * 0.75F) {
                        partner.m_6469_(dragon.m_269291_().m_269333_(dragon), swat);
                        partner.m_6703_(null);
                        partner.m_6710_(null);
                    }
                    // Particles and sound play even when the swat was held back for health, so the
                    // rhythm stays the same.
                    Vec3 p = partner.m_146892_();
                    level.m_8767_(dragon.isFire() ? ParticleTypes.f_123744_ : ParticleTypes.f_175821_, p.f_82479_, p.f_82480_, p.f_82481_, 12, 0.4, 0.4, 0.4, 0.02);
                    dragon.m_5496_(dragon.isFire() ? SoundEvents.f_11705_ : SoundEvents.f_144205_, 0.4F, 1.6F);
                }
            } else {
                // If the partner is gone or isn't a TameDragon, only this dragon is stopped and
                // the other dragon's keys are left as they are.
                stop(dragon, now);
                if (other instanceof TameDragon p) stop(p, now);
            }
            return;
        }

        // every 40 ticks, pair up with the nearest free dragon of the opposite element
        if (now < tag.m_128454_(REST) || now % 40 != 0 || !idle(dragon) || !full(dragon)) return;
        // Candidates lie within 16 blocks of this dragon's box and are of the opposite element,
        // idle, full, unpartnered and rested; the one with the smallest m_20280_ value wins.
        level.m_6443_(TameDragon.class, dragon.m_20191_().m_82400_(16),
                o -> o != dragon && opposite(dragon, o) && idle(o) && full(o)
                        && !o.getPersistentData().m_128403_(PARTNER)
                        && now >= o.getPersistentData().m_128454_(REST))
                .stream().min(Comparator.comparingDouble(dragon::m_20280_))
                .ifPresent(partner -> {
                    // Both dragons get each other's UUID and the same end tick, 600 ticks from
                    // now.
                    tag.m_128362_(PARTNER, partner.m_20148_());
                    tag.m_128356_(UNTIL, now + 600);
                    partner.getPersistentData().m_128362_(PARTNER, dragon.m_20148_());
                    partner.getPersistentData().m_128356_(UNTIL, now + 600);
                });
    }

    /**
     * The rest lasts 2400 ticks from the end of the bout. UNTIL is left in place because it is
     * read only while PARTNER exists and is rewritten at the next pairing.
     */
    private static void stop(TameDragon dragon, long now) {
        dragon.getPersistentData().m_128473_(PARTNER);
        dragon.getPersistentData().m_128356_(REST, now + 2400);
    }
}
