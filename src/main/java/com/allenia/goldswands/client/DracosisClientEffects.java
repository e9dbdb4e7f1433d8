/*
 * Plays Dracosis's sound cues and spawns its particles on the client, once per call to tick, which
 * receives the clip name and the animation clock before (prev) and after (now) the step. Both the
 * sound switch and the particle switch work only from those two values. at fires a one-off event
 * on the single step whose interval crosses a set time, every fires once per period boundary, and
 * the cases that run on every step scale their effects by now. bolt draws a tracer from a start
 * point toward the boss's gaze, and randomUnit supplies the random directions used by the radial
 * and inward-drawn effects.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.entity.DracosisBossEntity;
import com.allenia.goldswands.spells.ManaBurst;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side particles and sounds for Dracosis, driven by the current
 * animation clip and its clock.
 */
public final class DracosisClientEffects {
    private DracosisClientEffects() {}

    /**
     * These times are on the same clock as now and are shared by sounds and tick, so a cue and its
     * particles start on the same step.
     */
    private static final float BLAST_FIRE = 0.35F;     // Mana Blast bolt fires
    private static final float DET_FIRE = 0.5F;        // Detonation burst
    private static final float SLAM_HIT = 2.05F;       // Main Scene ground strike
    private static final float PORTAL_FIRE = 0.7F;     // portal spit bolt fires

    /**
     * A step whose prev is negative counts as the clip's start, so at(prev, now, 0) and every fire
     * on it. Sounds run before particles, so both react to the same crossing in one call. A null
     * clip does nothing.
     */
    public static void tick(DracosisBossEntity d, String clip, float prev, float now) {
        Level level = d.m_9236_();
        if (clip == null) return;

        sounds(d, clip, prev, now);

        ManaBurst.Palette pal = ManaBurst.DESTRUCTION_PALETTE;
        RandomSource r = d.m_217043_();

        switch (clip) {
            case "Main Scene" -> {
                // Ground-strike shockwave: a flat ring of dust racing outward
                // just above the ground.
                if (at(prev, now, SLAM_HIT)) {
                    // Places 90 dust particles at a random angle and at a radius of 1 to 5.5
                    // blocks (1 plus up to 4.5). Each gets an outward speed of 0.3 along its angle
                    // and a slight 0.05 rise, so the ring spreads away from the body.
                    for (int i = 0; i < 90; i++) {
                        double a = r.m_188500_() * Math.PI * 2.0;
                        double rad = 1.0 + r.m_188500_() * 4.5;
                        level.m_7106_(new DustParticleOptions(pal.core(), 2.0F),
                            d.m_20185_() + Math.cos(a) * rad, d.m_20186_() + 0.2,
                            d.m_20189_() + Math.sin(a) * rad,
                            Math.cos(a) * 0.3, 0.05, Math.sin(a) * 0.3);
                    }
                }
            }
            case "Mana Beam Charge" -> {
                // Compression: a growing core of dust in the cupped hands, with
                // sparks drawn in from around them.
                Vec3 hand = d.cuppedHands();
                // At now = 3, grow is 0.5, which gives a dust size of 0.7 + 1.6 * 0.5 = 1.5 and a
                // scatter radius of 0.15 + 0.35 * 0.5 = 0.325 around the hands.
                double grow = Math.min(1.0, now / 6.0);   // full size once now reaches 6
                float size = (float) (0.7 + 1.6 * grow);
                for (int i = 0; i < 3; i++) {
                    Vec3 o = randomUnit(r).m_82490_(0.15 + 0.35 * grow);
                    level.m_7106_(new DustParticleOptions(pal.core(), size),
                        hand.f_82479_ + o.f_82479_, hand.f_82480_ + o.f_82480_, hand.f_82481_ + o.f_82481_,
                        0.0, 0.0, 0.0);
                }
                // One hot-colour dust sits exactly at the hands at 60% of the current size and
                // marks the centre of the core.
                level.m_7106_(new DustParticleOptions(pal.hot(), size * 0.6F),
                    hand.f_82479_, hand.f_82480_, hand.f_82481_, 0.0, 0.0, 0.0);
                // a spark drawn in toward the hands
                Vec3 from = hand.m_82549_(randomUnit(r).m_82490_(1.2 + r.m_188500_()));
                // The velocity is 12% of the offset back to the hands, so a spark that starts 1.2
                // to 2.2 blocks out moves toward them.
                Vec3 v = hand.m_82546_(from).m_82490_(0.12);
                level.m_7106_(ParticleTypes.f_123789_, from.f_82479_, from.f_82480_, from.f_82481_,
                    v.f_82479_, v.f_82480_, v.f_82481_);
            }
            case "Mana Beam Fire" -> {
                // Registers the beam on the clip's first tick.
                if (prev < 0.0F && now < 0.5F) {
                    // Both conditions must hold, so the beam is added only on a step that begins
                    // below zero and ends before 0.5, which the clip's opening step satisfies.
                    ManaBurstClientEvents.addBeam(d.m_19879_(), d.getBeamWidth(), 30, 8);
                }
            }
            case "Attack Block" -> {
                Vec3 portal = d.portalCentre();
                // isSpitting picks the half of this clip to draw: while it is true only the bolt
                // at PORTAL_FIRE appears, otherwise the portal channels.
                if (d.isSpitting()) {
                    // The spit bolt is drawn from the portal at the fire frame.
                    if (at(prev, now, PORTAL_FIRE)) bolt(d, pal, portal);
                } else {
                    // Portal channelling: sparks drawn into the portal centre.
                    if (now > 0.15F && now < 1.6F) {
                        // Channelling runs only while now is strictly between 0.15 and 1.6. On
                        // each step, three sparks start 1.2 to 2.4 blocks from the portal centre
                        // and move toward it at 15% of their offset, and one core dust marks the
                        // centre.
                        for (int i = 0; i < 3; i++) {
                            Vec3 from = portal.m_82549_(randomUnit(r).m_82490_(1.2 + r.m_188500_() * 1.2));
                            Vec3 v = portal.m_82546_(from).m_82490_(0.15);
                            level.m_7106_(ParticleTypes.f_123789_, from.f_82479_, from.f_82480_, from.f_82481_,
                                v.f_82479_, v.f_82480_, v.f_82481_);
                        }
                        level.m_7106_(new DustParticleOptions(pal.core(), 1.4F),
                            portal.f_82479_, portal.f_82480_, portal.f_82481_, 0.0, 0.0, 0.0);
                    }
                }
            }
            case "Mana Blast" -> {
                // The blast bolt is drawn from the hand; copies don't draw it.
                if (at(prev, now, BLAST_FIRE) && !d.isCopying()) {
                    // A copy skips the bolt but still plays the Mana Blast sounds, because sounds
                    // does not check isCopying.
                    bolt(d, pal, d.handPosition());
                }
            }
            case "Detonation Charge" -> {
                // Particles draw in from 3-6 blocks out toward the chest while a
                // core grows there.
                Vec3 c = d.m_20182_().m_82520_(0.0, 1.4, 0.0);
                // At now = 15, grow is 0.5, so the hot dust at the chest has size 1 + 2 * 0.5 =
                // 2.0 and sits 0.4 + 0.6 * 0.5 = 0.7 blocks from the centre.
                double grow = Math.min(1.0, now / 30.0);   // full size once now reaches 30
                for (int i = 0; i < 4; i++) {
                    // Each of the four points gets a motionless dust in a random choice of core or
                    // body colour, plus a spark at the same spot moving toward the chest at 8% of
                    // its offset. The dust stays put while the sparks travel inward.
                    Vec3 from = c.m_82549_(randomUnit(r).m_82490_(3.0 + 3.0 * r.m_188500_()));
                    Vec3 v = c.m_82546_(from).m_82490_(0.08);
                    level.m_7106_(new DustParticleOptions(r.m_188499_() ? pal.core() : pal.body(), 1.5F),
                        from.f_82479_, from.f_82480_, from.f_82481_, 0.0, 0.0, 0.0);
                    level.m_7106_(ParticleTypes.f_123789_, from.f_82479_, from.f_82480_, from.f_82481_,
                        v.f_82479_, v.f_82480_, v.f_82481_);
                }
                Vec3 o = randomUnit(r).m_82490_(0.4 + 0.6 * grow);
                level.m_7106_(new DustParticleOptions(pal.hot(), (float) (1.0 + 2.0 * grow)),
                    c.f_82479_ + o.f_82479_, c.f_82480_ + o.f_82480_, c.f_82481_ + o.f_82481_, 0.0, 0.0, 0.0);
            }
            default -> {}
        }
    }

    /**
     * True only on the step whose interval (prev, now] contains t. For example, prev 0.3 and now
     * 0.4 cross BLAST_FIRE at 0.35, and the next step, starting at 0.4, does not fire again.
     * Because prev is exclusive and now inclusive, a cue at 0 fires on a step that goes from
     * negative to zero or above.
     */
    private static boolean at(float prev, float now, float t) {
        return prev < t && now >= t;
    }

    /**
     * Fires when the step begins below 0, or when prev and now fall in different whole periods
     * after truncation. With period 1.5, prev 2.9 and now 3.05 give 1 and 2, so it fires. A step
     * longer than a period still fires only once.
     */
    private static boolean every(float prev, float now, float period) {
        return prev < 0.0F || (int) (prev / period) != (int) (now / period);
    }

    /**
     * Plays on the boss's own level, one block above its position, on the hostile sound channel.
     */
    private static void play(DracosisBossEntity d, SoundEvent sound, float volume, float pitch) {
        d.m_9236_().m_7785_(d.m_20185_(), d.m_20186_() + 1.0, d.m_20189_(), sound, SoundSource.HOSTILE,
            volume, pitch, false);
    }

    /** Sound cues for each clip, keyed to the animation clock. */
    private static void sounds(DracosisBossEntity d, String clip, float prev, float now) {
        // Each cue is its own at or every check, so one step can fire several cues if it crosses
        // more than one time. A clip with no case here stays silent.
        switch (clip) {
            case "Mana Beam Charge" -> {
                // The opening cue fires on the clip's first step. After that, a repeat plays every
                // one unit of now at pitch 0.6 + 0.08 * now, which hits the 2.0 cap at now = 17.5.
                if (at(prev, now, 0.0F)) play(d, SoundEvents.f_11739_, 2.0F, 0.8F);
                // Repeating charge cue, pitch climbing from 0.6 to at most 2.0.
                if (every(prev, now, 1.0F))
                    play(d, SoundEvents.f_11737_, 2.5F, Math.min(2.0F, 0.6F + now * 0.08F));
            }
            case "Mana Beam Fire" -> {
                if (at(prev, now, 0.0F)) {
                    play(d, SoundEvents.f_11736_, 3.0F, 0.9F);
                    play(d, SoundEvents.f_215771_, 3.0F, 1.1F);
                }
                if (at(prev, now, 0.75F)) play(d, SoundEvents.f_11737_, 3.0F, 1.6F);
                if (at(prev, now, 1.3F)) play(d, SoundEvents.f_11738_, 2.0F, 1.2F);
            }
            case "Mana Blast" -> {
                if (at(prev, now, 0.1F)) play(d, SoundEvents.f_276532_, 1.5F, 1.4F);
                if (at(prev, now, BLAST_FIRE)) {
                    play(d, SoundEvents.f_12049_, 2.0F, 1.1F);
                    play(d, SoundEvents.f_144243_, 2.0F, 0.8F);
                }
            }
            case "Detonation Charge" -> {
                if (at(prev, now, 0.0F)) play(d, SoundEvents.f_11868_, 3.0F, 0.6F);
                if (every(prev, now, 1.5F)) {
                    // The pitch is 0.4 + 0.012 * now, capped at 1.6 from now = 100; at now = 30 it
                    // is 0.76.
                    play(d, SoundEvents.f_11737_, 3.0F, Math.min(1.6F, 0.4F + now * 0.012F));
                    play(d, SoundEvents.f_12286_, 1.5F, 0.6F);
                }
            }
            case "Detonation" -> {
                if (at(prev, now, 0.0F)) play(d, SoundEvents.f_215772_, 3.0F, 0.7F);
                // All five burst sounds play together on the step that crosses DET_FIRE.
                if (at(prev, now, DET_FIRE)) {
                    play(d, SoundEvents.f_11913_, 6.0F, 0.6F);
                    play(d, SoundEvents.f_215771_, 5.0F, 0.5F);
                    play(d, SoundEvents.f_12090_, 4.0F, 0.8F);
                    play(d, SoundEvents.f_11738_, 3.0F, 0.6F);
                    play(d, SoundEvents.f_276532_, 4.0F, 0.6F);
                }
            }
            case "Call of the Fallen" -> {
                if (at(prev, now, 0.0F)) play(d, SoundEvents.f_276532_, 2.0F, 0.7F);
                if (at(prev, now, 1.0F)) play(d, SoundEvents.f_11679_, 2.0F, 0.8F);
                // Takes the fourth entry of that sound list and unwraps it, so the list must hold
                // at least four entries or get throws.
                if (at(prev, now, 2.0F))
                    play(d, SoundEvents.f_215702_.get(3).m_203334_(), 6.0F, 0.6F);
                if (at(prev, now, 3.0F)) {
                    play(d, SoundEvents.f_11862_, 3.0F, 0.6F);
                    play(d, SoundEvents.f_12404_, 3.0F, 0.6F);
                }
            }
            case "Main Scene" -> {
                if (at(prev, now, 0.3F)) play(d, SoundEvents.f_144108_, 2.5F, 0.5F);
                if (at(prev, now, 0.7F)) play(d, SoundEvents.f_11998_, 2.0F, 0.5F);
                if (at(prev, now, 1.2F)) play(d, SoundEvents.f_144108_, 2.5F, 0.6F);
                if (at(prev, now, 1.6F)) play(d, SoundEvents.f_215778_, 2.0F, 0.6F);
                // SLAM_HIT is shared with the dust ring in tick, so the strike sounds and the
                // shockwave start on the same step.
                if (at(prev, now, SLAM_HIT)) {
                    play(d, SoundEvents.f_11913_, 3.0F, 0.6F);
                    play(d, SoundEvents.f_11668_, 2.5F, 0.5F);
                }
                if (at(prev, now, 2.8F)) play(d, SoundEvents.f_11993_, 2.0F, 0.6F);
            }
            case "Jump in Battle" -> {
                if (at(prev, now, 0.35F)) play(d, SoundEvents.f_12317_, 2.0F, 0.6F);
                if (at(prev, now, 0.6F)) play(d, SoundEvents.f_11745_, 2.0F, 0.7F);
                if (at(prev, now, 1.1F)) {
                    play(d, SoundEvents.f_11668_, 2.0F, 0.6F);
                    play(d, SoundEvents.f_11913_, 1.2F, 1.3F);
                }
                if (at(prev, now, 1.55F)) play(d, SoundEvents.f_11679_, 2.0F, 0.6F);
                if (at(prev, now, 2.1F)) play(d, SoundEvents.f_12361_, 2.0F, 0.8F);
            }
            case "Sword Barrage" -> {
                if (at(prev, now, 0.0F)) play(d, SoundEvents.f_12054_, 2.0F, 0.8F);
                // Two staggered sets of cues. The first plays at 0.1, 0.25, 0.4 and 0.55, with
                // pitch rising from 0.9 to 1.35. The second plays at 1.4, 1.62, 1.84 and 2.06,
                // with pitch from 1.1 to 1.4, and each of these is paired with a fixed
                // high-pitched sound.
                for (int i = 0; i < 4; i++) {
                    if (at(prev, now, 0.15F * i + 0.1F))
                        play(d, SoundEvents.f_144243_, 2.0F, 0.9F + 0.15F * i);
                    if (at(prev, now, 1.4F + 0.22F * i)) {
                        play(d, SoundEvents.f_12520_, 2.0F, 1.1F + 0.1F * i);
                        play(d, SoundEvents.f_11893_, 0.8F, 1.8F);
                    }
                }
            }
            case "Sword Wave Attack" -> {
                if (at(prev, now, 0.05F)) play(d, SoundEvents.f_11745_, 2.0F, 0.6F);
                if (at(prev, now, 0.35F)) play(d, SoundEvents.f_11679_, 2.0F, 0.7F);
                if (at(prev, now, 0.65F)) play(d, SoundEvents.f_12317_, 2.5F, 0.5F);
                if (at(prev, now, 0.9F)) play(d, SoundEvents.f_12518_, 2.0F, 0.8F);
                if (at(prev, now, 1.3F)) play(d, SoundEvents.f_12317_, 2.0F, 0.7F);
                if (at(prev, now, 2.0F)) play(d, SoundEvents.f_11794_, 2.0F, 0.8F);
            }
            case "Teleport Out" -> {
                if (at(prev, now, 0.0F)) play(d, SoundEvents.f_12404_, 2.0F, 0.7F);
                if (at(prev, now, 0.4F)) play(d, SoundEvents.f_12394_, 2.0F, 0.5F);
                if (at(prev, now, 1.2F)) play(d, SoundEvents.f_11852_, 2.0F, 0.6F);
            }
            case "Teleport In" -> {
                if (at(prev, now, 0.0F)) play(d, SoundEvents.f_11852_, 2.0F, 0.6F);
                if (at(prev, now, 0.3F)) play(d, SoundEvents.f_215781_, 1.5F, 1.2F);
                if (at(prev, now, 0.8F)) play(d, SoundEvents.f_12404_, 2.0F, 0.8F);
            }
            case "Attack Block" -> {
                if (at(prev, now, 0.15F)) play(d, SoundEvents.f_12376_, 2.0F, 0.7F);
                // Only one branch's cue can sound, chosen by isSpitting on that step, while the
                // cues at 0.15 and 2.0 play either way.
                if (d.isSpitting()) {
                    // The spit loosed from the portal.
                    if (at(prev, now, PORTAL_FIRE)) {
                        play(d, SoundEvents.f_12049_, 2.5F, 0.8F);
                        play(d, SoundEvents.f_12417_, 2.0F, 0.6F);
                    }
                } else {
                    // A single channel cue during the wind-up.
                    if (at(prev, now, 0.4F)) play(d, SoundEvents.f_12288_, 0.6F, 1.6F);
                }
                if (at(prev, now, 2.0F)) play(d, SoundEvents.f_12377_.m_203334_(), 1.5F, 0.9F);
            }
            default -> {}
        }
    }

    private static void bolt(DracosisBossEntity d, ManaBurst.Palette pal, Vec3 start) {
        // Tracer from start toward where Dracosis is looking, 30 blocks long and
        // cut short at the first block hit.
        Level level = d.m_9236_();
        // The aim point is 30 blocks along the view vector from the eye position. The tracer is
        // then rebuilt from start toward that point, so it stays 30 blocks long even though start,
        // a hand or the portal, is off the eye line.
        Vec3 end = d.m_146892_().m_82549_(d.m_20252_(1.0F).m_82490_(30.0));
        Vec3 dir = end.m_82546_(start).m_82541_();
        end = start.m_82549_(dir.m_82490_(30.0));
        // The ray is tested against block collision shapes only, ignoring fluids, with the boss as
        // the context entity. A hit pulls end back to the hit point, so the tracer stops at the
        // first block.
        HitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, d));
        if (hit.m_6662_() != HitResult.Type.MISS) end = hit.m_82450_();

        double len = end.m_82554_(start);
        // Places a core dust every 0.35 blocks, starting 0.3 out. If end lands at start, len is 0
        // and no tracer is drawn.
        for (double s = 0.3; s < len; s += 0.35) {
            Vec3 p = start.m_82549_(dir.m_82490_(s));
            level.m_7106_(new DustParticleOptions(pal.core(), 1.3F), p.f_82479_, p.f_82480_, p.f_82481_,
                0.0, 0.0, 0.0);
            // A body-colour dust is added where (int)(s * 2.5) is even. For example, s = 0.3 gives
            // 0 and s = 1.0 gives 2, but s = 0.65 gives 1, so it lands on about every other step.
            if ((int) (s * 2.5) % 2 == 0)
                level.m_7106_(new DustParticleOptions(pal.body(), 1.0F), p.f_82479_, p.f_82480_, p.f_82481_,
                    0.0, 0.0, 0.0);
        }
        // Twelve sparks burst at the end point, each velocity component between -0.15 and 0.15.
        for (int i = 0; i < 12; i++) {
            level.m_7106_(ParticleTypes.f_123789_, end.f_82479_, end.f_82480_, end.f_82481_,
                (d.m_217043_().m_188500_() - 0.5) * 0.3, (d.m_217043_().m_188500_() - 0.5) * 0.3,
                (d.m_217043_().m_188500_() - 0.5) * 0.3);
        }
    }

    private static Vec3 randomUnit(RandomSource r) {
        // Each component lies in [-0.5, 0.5). A vector whose squared length is under 1.0E-6 is
        // replaced by straight up, so normalising never divides by a near-zero length.
        Vec3 v = new Vec3(r.m_188500_() - 0.5, r.m_188500_() - 0.5, r.m_188500_() - 0.5);
        return v.m_82556_() < 1.0E-6 ? new Vec3(0.0, 1.0, 0.0) : v.m_82541_();
    }
}
