/*
 * Keeps a per-entity table of Mana Burst animation states and replays the matching clips from the
 * dracosis_boss Blockbench model on players. set records or clears a state, and sample turns a
 * state into a clip, its local time in seconds and a blend weight. applyToModel writes limb
 * rotations from that sample. The render Pre handler pushes a tilted pose stack and the Post
 * handler pops it, with PUSHED pairing the two so there is never a pop without its push. The
 * client tick prunes entries whose entity is missing or fails its check and spawns charge
 * particles, and the camera handler shakes the local player's view during pose 2.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.allenia.goldswands.client.bbmodel.BbModel;
import com.allenia.goldswands.client.joints.JointBends;
import com.allenia.goldswands.spells.ManaBurst;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays the Dracosis boss's Blockbench attack clips on players casting Mana Burst:
 * poses the player's model parts, tilts the whole body around a root pivot, and
 * while the Detonation charge is active spawns crackle particles and shakes the
 * local player's camera.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ManaBurstPlayerPoses {

    /**
     * pose: 1 = Mana Beam charge, 2 = Detonation charge, 3 = Mana Blast,
     *       4 = Mana Beam fire, 5 = Detonation.
     */
    private record Active(byte pose, long startTick, int palette) {}

    /** entityId → active animation. Absent = rest pose. */
    private static final Map<Integer, Active> ACTIVE = new HashMap<>();
    /** Entities whose pose stack was pushed in Pre, awaiting the matching pop in Post. */
    private static final Set<Integer> PUSHED = new HashSet<>();

    /** The Mana Beam charge clip starts this long after the cast. */
    private static final float CHARGE_DELAY_SECONDS = 0.25f;
    /** Weight blend in/out (blending out keeps one-shots from snapping off). */
    private static final float BLEND_SECONDS = 0.15f;

    /** Height of the body tilt pivot, in blocks. */
    private static final float ROOT_PIVOT_Y = 21f / 16f;

    /** Mana Beam charge arm targets (radians) and forearm bends (degrees). */
    private static final float R_ARM_X = 0.8f, R_ARM_Z = 0.15f;
    private static final float R_ELBOW = 120f;
    private static final float L_ARM_X = -1.0f, L_ARM_Y = 0.6f, L_ARM_Z = -0.2f;
    private static final float L_ELBOW = 60f;

    private ManaBurstPlayerPoses() {}

    /**
     * Stores pose with the current tick value, which sample later subtracts to measure elapsed
     * time; pose 0 returns the entity to rest. Does nothing while mc.f_91073_ is null.
     */
    public static void set(int entityId, byte pose, int palette) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        if (pose == 0) {
            ACTIVE.remove(entityId);
            return;
        }
        // Don't restart a charge pose that's already playing.
        Active old = ACTIVE.get(entityId);
        // Charge poses 1 and 2 keep their first start tick when sent again, so the clip's timeline
        // continues, and any new palette is ignored. One-shot poses 3 to 5 always restart, so a
        // second Mana Blast replays from zero.
        if (old != null && old.pose() == pose && pose != 3 && pose != 4 && pose != 5) return;
        ACTIVE.put(entityId, new Active(pose, mc.f_91073_.m_46467_(), palette));
    }

    /**
     * Any code other than 1 to 5 gives null.
     */
    private static String clipFor(byte pose) {
        return switch (pose) {
            case 1 -> "Mana Beam Charge";
            case 2 -> "Detonation Charge";
            case 3 -> "Mana Blast";
            case 4 -> "Mana Beam Fire";
            case 5 -> "Detonation";
            default -> null;
        };
    }

    /**
     * One evaluated frame: the clip, its local time in seconds, a weight in 0..1, and the pose
     * code that chose it.
     */
    private record Sample(BbModel.Animation clip, float seconds, float weight, byte pose) {}

    /**
     * Returns null, which means rest pose, when there is no entry, the entity check fails, the
     * clip is missing, the beam charge delay has not yet passed, or a non-looping clip has run
     * past its length.
     */
    private static Sample sample(Entity entity, float partialTick) {
        Active a = ACTIVE.get(entity.m_19879_());
        if (a == null || !entity.m_6084_()) return null;
        BbModel model = BbModel.get("dracosis_boss");
        BbModel.Animation clip = model.animation(clipFor(a.pose()));
        if (clip == null) return null;
        // Ticks since the start plus the partial tick, divided by 20. For example, 7 ticks later
        // with a partial tick of 0.5 gives 7.5 / 20 = 0.375 s.
        float seconds = (entity.m_9236_().m_46467_() - a.startTick() + partialTick) / 20f;
        if (a.pose() == 1) {
            seconds -= CHARGE_DELAY_SECONDS; // charge clip starts after the delay
            if (seconds < 0) return null;
        }
        boolean oneShot = !clip.loop;
        if (oneShot && seconds > clip.length) return null;
        // The weight ramps from 0 to 1 over BLEND_SECONDS. One-shots also ramp down over their
        // last BLEND_SECONDS: a 1.0 s clip at 0.9 s gives min(1, 0.1 / 0.15) ≈ 0.67.
        float weight = Math.min(1f, seconds / BLEND_SECONDS);
        if (oneShot) weight = Math.min(weight, (clip.length - seconds) / BLEND_SECONDS);
        return new Sample(clip, seconds, Mth.m_14036_(weight, 0f, 1f), a.pose());
    }

    /**
     * Blends the sampled boss bones into the player's parts, which already hold their normal
     * rotations. The four joint bends are cleared on every call, so a finished animation leaves no
     * bend behind.
     */
    public static void applyToModel(PlayerModel<?> model, Player player, float ageInTicks) {
        JointBends.clear(model.f_102811_);
        JointBends.clear(model.f_102812_);
        JointBends.clear(model.f_102813_);
        JointBends.clear(model.f_102814_);
        // An ageInTicks of exactly 0 returns here, with only the bends cleared.
        if (ageInTicks == 0f) return;
        // The partial tick is the fractional excess of ageInTicks over player.f_19797_. For
        // example, 100.3 − 100 gives 0.3.
        float partial = ageInTicks - player.f_19797_;
        Sample s = sample(player, partial);
        if (s == null) return;
        BbModel bb = BbModel.get("dracosis_boss");
        pose(bb, s, "Body_33", model.f_102810_);
        pose(bb, s, "RightArm_67", model.f_102811_);
        pose(bb, s, "LeftArm_79", model.f_102812_);
        pose(bb, s, "RightLeg_82", model.f_102813_);
        pose(bb, s, "LeftLeg_85", model.f_102814_);
        // The beam charge overrides the arms after the clip has posed them, so the fixed targets
        // win in proportion to the weight.
        if (s.pose() == 1) chargeArms(model, s.weight());
        // Root yaw/pitch also turns the head; the overlay layers copy their base parts.
        float[] root = rootRotationUp(bb, s);
        // Multiplying by 0.017453292 converts degrees to radians. The root angles are added to the
        // head rather than blended, so the head follows the body's tilt.
        model.f_102808_.f_104204_ += root[1] * 0.017453292f * s.weight();
        model.f_102808_.f_104203_ += root[0] * 0.017453292f * s.weight();
        // Copying must come after every base part is posed; otherwise the overlay layers would
        // keep the unanimated rotation.
        model.f_102809_.m_104315_(model.f_102808_);
        model.f_103378_.m_104315_(model.f_102810_);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_);
    }

    /**
     * Lerps each arm rotation toward fixed targets by w. At w = 0.5 the right arm's f_104203_
     * lands halfway to 0.8 rad, and the elbow bends scale linearly, e.g. 120° × 0.5 = 60°.
     */
    private static void chargeArms(PlayerModel<?> model, float w) {
        model.f_102811_.f_104203_ = Mth.m_14179_(w, model.f_102811_.f_104203_, R_ARM_X);
        model.f_102811_.f_104204_ = Mth.m_14179_(w, model.f_102811_.f_104204_, 0f);
        model.f_102811_.f_104205_ = Mth.m_14179_(w, model.f_102811_.f_104205_, R_ARM_Z);
        model.f_102812_.f_104203_ = Mth.m_14179_(w, model.f_102812_.f_104203_, L_ARM_X);
        model.f_102812_.f_104204_ = Mth.m_14179_(w, model.f_102812_.f_104204_, L_ARM_Y);
        model.f_102812_.f_104205_ = Mth.m_14179_(w, model.f_102812_.f_104205_, L_ARM_Z);
        JointBends.set(model.f_102811_, R_ELBOW * w, 0f);
        JointBends.set(model.f_102812_, L_ELBOW * w, 0f);
    }

    /**
     * Bones without a rest rotation are left untouched. A missing channel means the rest rotation
     * alone is applied.
     */
    private static void pose(BbModel bb, Sample s, String bone, ModelPart part) {
        float[] rest = bb.restRotation(bone);
        if (rest == null) return;
        float[] anim = bb.sampleChannel(s.clip(), bone, 0, s.seconds());
        float ax = anim == null ? 0 : anim[0], ay = anim == null ? 0 : anim[1], az = anim == null ? 0 : anim[2];
        float x = rest[0] - ax, y = rest[1] - ay, z = rest[2] + az; // boss degrees
        float w = s.weight();
        // X and Y flip sign and Z keeps it, mapping boss degrees to player radians. For example,
        // rest x = 10 and anim x = 4 give x = 6, so the target is −6° ≈ −0.105 rad, reached in
        // proportion to w.
        part.f_104203_ = Mth.m_14179_(w, part.f_104203_, -x * 0.017453292f);
        part.f_104204_ = Mth.m_14179_(w, part.f_104204_, -y * 0.017453292f);
        part.f_104205_ = Mth.m_14179_(w, part.f_104205_, z * 0.017453292f);
    }

    /** {x,y,z} degrees of FallenKing_86 in the clip (zeros if untransformed). */
    private static float[] rootRotationUp(BbModel bb, Sample s) {
        // Channel 0 of the root bone is read here; onRenderPre reads channel 1 of the same bone
        // for its offset.
        float[] anim = bb.sampleChannel(s.clip(), "FallenKing_86", 0, s.seconds());
        if (anim == null) return new float[]{0, 0, 0};
        // Converted to the player's frame: {-x, -y, z}.
        return new float[]{-anim[0], -anim[1], anim[2]};
    }

    /**
     * Tilts and offsets the whole player around the root pivot, facing along the
     * body yaw; the Detonation charge adds a small random shake. The matching pop
     * happens in {@link #onRenderPost}.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        Sample s = sample(player, event.getPartialTick());
        if (s == null) return;
        BbModel bb = BbModel.get("dracosis_boss");
        float[] rot = rootRotationUp(bb, s);
        float[] pos = bb.sampleChannel(s.clip(), "FallenKing_86", 1, s.seconds());
        float w = s.weight();
        float bodyYaw = Mth.m_14189_(event.getPartialTick(), player.f_20884_, player.f_20883_);
        float pivot = ROOT_PIVOT_Y;
        PoseStack ps = event.getPoseStack();
        // The push is recorded in PUSHED straight away so onRenderPost pops only for players that
        // were pushed. Every early return above leaves nothing to pop.
        ps.m_85836_();
        PUSHED.add(player.m_19879_());
        // Turns into the body-facing frame so the offset and tilts act along the body's own axes;
        // the final rotation undoes this turn.
        ps.m_252781_(Axis.f_252436_.m_252977_(180f - bodyYaw));
        if (pos != null) {
            // The offset scales with the weight, and X is negated like the rotation's X.
            ps.m_252880_(-pos[0] * w, pos[1] * w, pos[2] * w);
        }
        // The tilt pivots on a point ROOT_PIVOT_Y = 1.3125 blocks up: the stack moves up, rotates,
        // then moves back down.
        ps.m_252880_(0f, pivot, 0f);
        float shakeX = 0f;
        float shakeZ = 0f;
        if (s.pose() == 2) {
            RandomSource r = player.m_217043_();
            // Each value falls in [−1.5°, 1.5°) and is drawn fresh on every render, so the body
            // jitters rather than drifts.
            shakeX = (r.m_188501_() - 0.5f) * 3f;
            shakeZ = (r.m_188501_() - 0.5f) * 3f;
        }
        // Rotations are applied in Z, Y, X order; reordering them changes the result whenever more
        // than one angle is nonzero.
        ps.m_252781_(Axis.f_252403_.m_252977_(rot[2] * w + shakeZ));
        ps.m_252781_(Axis.f_252436_.m_252977_(rot[1] * w));
        ps.m_252781_(Axis.f_252529_.m_252977_(rot[0] * w + shakeX));
        ps.m_252880_(0f, -pivot, 0f);
        ps.m_252781_(Axis.f_252436_.m_252977_(-(180f - bodyYaw)));
    }

    @SubscribeEvent
    public static void onRenderPost(RenderPlayerEvent.Post event) {
        // remove both tests and clears the mark, so the stack stays balanced and the next frame
        // starts clean.
        if (PUSHED.remove(event.getEntity().m_19879_())) {
            event.getPoseStack().m_85849_();
        }
    }

    /** Drops poses of entities that are gone or dead; Detonation charges crackle each tick. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no world loaded, every state is dropped so none carries into the next world.
        if (mc.f_91073_ == null) {
            ACTIVE.clear();
            return;
        }
        // Entries whose entity can't be found or fails the m_6084_ check are removed. Surviving
        // pose 2 entries crackle once per tick.
        ACTIVE.entrySet().removeIf(e -> {
            Entity entity = mc.f_91073_.m_6815_(e.getKey());
            if (entity != null && entity.m_6084_()) {
                if (e.getValue().pose() == 2) {
                    crackle(mc, entity, e.getValue().palette());
                }
                return false;
            }
            return true;
        });
    }

    /** Dust drawn inward toward the entity's chest, with an occasional electric spark. */
    private static void crackle(Minecraft mc, Entity entity, int paletteId) {
        // Six dust particles are placed at random offsets d around c, each moving at −0.25 × d,
        // back toward c. Even indices use the palette's core colour and odd indices its body
        // colour.
        ManaBurst.Palette pal = ManaBurst.paletteById(paletteId);
        RandomSource r = mc.f_91073_.f_46441_;
        Vec3 c = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.6, 0.0);
        for (int i = 0; i < 6; i++) {
            Vec3 d = new Vec3(r.m_188583_(), r.m_188583_() * 0.6, r.m_188583_()).m_82541_()
                    .m_82490_(1.4 + r.m_188500_());
            mc.f_91073_.m_7106_(new DustParticleOptions(i % 2 == 0 ? pal.core() : pal.body(), 1.0f),
                    c.f_82479_ + d.f_82479_, c.f_82480_ + d.f_82480_, c.f_82481_ + d.f_82481_,
                    -d.f_82479_ * 0.25, -d.f_82480_ * 0.25, -d.f_82481_ * 0.25);
        }
        // On some ticks this adds one particle of a second type, scattered around c with a small
        // random velocity.
        if (r.m_188503_(3) == 0) {
            mc.f_91073_.m_7106_(ParticleTypes.f_175830_, c.f_82479_ + r.m_188583_() * 0.4,
                    c.f_82480_ + r.m_188583_() * 0.5, c.f_82481_ + r.m_188583_() * 0.4,
                    r.m_188583_() * 0.2, r.m_188583_() * 0.2, r.m_188583_() * 0.2);
        }
    }

    /** Shakes the local player's camera while their Detonation charge is active. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // While the local player's entry is pose 2, adds up to ±0.6° to pitch and yaw and up to
        // ±1° to roll. The values are redrawn on every call, so the view jitters instead of
        // drifting.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        Active a = ACTIVE.get(mc.f_91074_.m_19879_());
        if (a != null && a.pose() == 2) {
            RandomSource r = mc.f_91074_.m_217043_();
            event.setPitch(event.getPitch() + (r.m_188501_() - 0.5f) * 1.2f);
            event.setYaw(event.getYaw() + (r.m_188501_() - 0.5f) * 1.2f);
            event.setRoll(event.getRoll() + (r.m_188501_() - 0.5f) * 2.0f);
            return;
        }
    }
}
