/*
 * Draws a TameDragon by driving a private, detached EnderDragon puppet through the game's own
 * dragon renderer. The "water" kind is the exception and is drawn with WaterSerpentModel instead.
 * Each render first eases a per-entity sleep amount, which lowers the model, slows or freezes the
 * wings and blends in a lying pose. Puppet state and sleep state live in two WeakHashMaps keyed by
 * the entity and advance at most once per game tick, detected by a change in f_19797_; the partial
 * tick blends between ticks. Every yaw given to the puppet carries a 180 degree offset, in its
 * history, rotation, previous rotation and render yaw alike.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.WaterSerpentModel;
import com.allenia.goldswands.dragons.TameDragon;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class TameDragonRenderer extends EntityRenderer<TameDragon> {
    // Scale applied to the ender dragon model for baby and grown dragons.
    private static final float BABY_SCALE = 0.09F;
    private static final float GROWN_SCALE = 0.36F;

    /**
     * At one step per tick, lying down takes 40 ticks to go from 0 to 1, and getting up takes 25
     * ticks to go from 1 to 0.
     */
    private static final float LIE_DOWN_PER_TICK = 0.025F; // ~2s to lie down
    private static final float GET_UP_PER_TICK = 0.04F; // ~1.2s get-up

    /** A reusable, disconnected EnderDragon puppet driven only to animate its wings. */
    private static final class Puppet {
        final EnderDragon dragon;
        /**
         * lastTick starts at -1, so the first render always advances one step; lastYaw starts as
         * NaN, so that first step counts as no turn, and bank and oBank hold the current and
         * previous roll for blending by the partial tick.
         */
        int lastTick = -1;
        // Lightning banks into turns: smoothed hull roll derived from yaw delta.
        float lastYaw = Float.NaN, bank = 0f, oBank = 0f;

        Puppet(EnderDragon dragon) {
            this.dragon = dragon;
        }
    }

    /**
     * Weak keys let an entry go once the entity is no longer referenced elsewhere, so an entity
     * that is gone does not keep its puppet or sleep state alive.
     */
    private final Map<TameDragon, Puppet> puppets = new WeakHashMap<>();
    private final Map<TameDragon, float[]> sleepStates = new WeakHashMap<>();
    private final WaterSerpentModel serpent;

    public TameDragonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.serpent = new WaterSerpentModel(ctx.m_174023_(ModModelLayers.WATER_SERPENT));
        this.f_114477_ = 0.5F;
    }

    /**
     * Smoothstep sleep 0..1 for the given partial tick. Each golem carries its own
     * eased value so it lies down over ~2s and gets back up over ~1.2s instead of
     * snapping to the target pose.
     */
    private float sleepAmount(TameDragon golem, float partial) {
        // [displayed-at-tick, displayed-at-tick+1, lastTick]
        float[] s = this.sleepStates.computeIfAbsent(golem, g -> {
            // A new entry starts already at its target, so an entity first seen lying down does
            // not play the lie-down motion.
            float start = g.isLaying() ? 1f : 0f;
            return new float[] {start, start, g.f_19797_};
        });
        // s[2] holds the tick count as a float; several frames within one tick share one step, so
        // the step sizes are per tick, not per frame.
        if (s[2] != golem.f_19797_) { // advance once per game tick
            s[2] = golem.f_19797_;
            // Moving the old target into s[0] before stepping keeps s[0] and s[1] exactly one tick
            // apart, so the blend by partial is continuous across ticks.
            s[0] = s[1];
            s[1] = golem.isLaying()
                    ? Math.min(1f, s[1] + LIE_DOWN_PER_TICK)
                    : Math.max(0f, s[1] - GET_UP_PER_TICK);
        }
        float t = Mth.m_14179_(partial, s[0], s[1]);
        // Example: a blended t of 0.25 gives 0.0625 × 2.5 = 0.15625, while 0.5 stays 0.5, so
        // motion eases in and out and 0 and 1 are kept exact.
        return t * t * (3f - 2f * t); // smoothstep
    }

    @Override
    public void m_7392_(TameDragon golem, float yaw, float partial, PoseStack pose, MultiBufferSource buffers,
            int light) {
        float sleep = sleepAmount(golem, partial);
        // Half the entity's height when awake and zero when fully asleep; at a sleep of 0.5 it is
        // a quarter of the height.
        float height = golem.m_20206_() * 0.5F * (1f - sleep); // glide toward the model origin at rest

        // Water dragon renders the custom wyrm — no vanilla puppet, no wing feed.
        if ("water".equals(golem.kind())) {
            // Velocity length times three, capped at 1: 0.2 per tick gives 0.6, and anything from
            // about 0.33 up gives 1.
            float speed = (float) Math.min(1.0, golem.m_20184_().m_82553_() * 3.0);
            pose.m_85836_();
            pose.m_252880_(0.0F, height, 0.0F);
            WaterSerpentDraw.draw(this.serpent, pose, buffers, light,
                    Mth.m_14189_(partial, golem.f_20884_, golem.f_20883_),
                    golem.isGrown() ? 1.6F : 0.5F, golem.f_19797_ + partial,
                    speed, golem.f_20916_ > 0, sleep);
            pose.m_85849_();
            // The early return means no dragon puppet is ever built for a water dragon.
            super.m_7392_(golem, yaw, partial, pose, buffers, light);
            return;
        }

        // Per-golem puppet (lazily built) so each golem keeps its own wing frame
        // and bank instead of sharing one EnderDragon across every render.
        Puppet p = this.puppets.computeIfAbsent(golem, g -> {
            // The puppet shares the entity's level but is never added to it, so only this renderer
            // moves it.
            EnderDragon d = new EnderDragon(EntityType.f_20565_, g.m_9236_());
            for (double[] slot : d.f_31092_) { // seed the position history with the current pose
                slot[0] = g.m_146908_() + 180.0F;
                slot[1] = g.m_20186_();
            }
            return new Puppet(d);
        });
        EnderDragon d = p.dragon;

        if (p.lastTick != golem.f_19797_) {
            p.lastTick = golem.f_19797_;
            // The & 63 mask wraps the history index through 0 to 63, and this tick's yaw and
            // height go into that next slot.
            d.f_31093_ = d.f_31093_ + 1 & 63;
            d.f_31092_[d.f_31093_][0] = golem.m_146908_() + 180.0F;
            d.f_31092_[d.f_31093_][1] = golem.m_20186_();
            // The old f_31082_ is saved in f_31081_ before it grows, so the pair spans one tick of
            // wing motion; at sleep 1 the step is zero and the wings hold their frame.
            d.f_31081_ = d.f_31082_;
            // freeze wings once folded for sleep; a lightning dragon flaps faster
            d.f_31082_ += (LightningLook.is(golem) ? 0.25f : 0.1f) * (1f - sleep);

            // bank into turns like a hull: turn rate (yaw delta), eased + clamped
            float yawNow = golem.m_146908_();
            // The yaw change is wrapped, so a step from 179 to -179 counts as a 2 degree turn, not
            // -358.
            float turn = Float.isNaN(p.lastYaw) ? 0f : Mth.m_14177_(yawNow - p.lastYaw);
            p.lastYaw = yawNow;
            p.oBank = p.bank;
            // The target roll is four times the turn, clamped to ±45, and the bank closes a
            // quarter of the gap each tick; from rest, a 5 degree turn gives a target of 20 and a
            // bank of 5, while 15 degrees clamps to 45 and gives 11.25.
            p.bank += (Mth.m_14036_(turn * 4f, -45f, 45f) - p.bank) * 0.25f;
        }
        // mirror the golem's position, rotation, hurt time and age onto the puppet
        d.m_6034_(golem.m_20185_(), golem.m_20186_(), golem.m_20189_());
        d.m_146922_(golem.m_146908_() + 180.0F);
        d.f_19859_ = golem.f_19859_ + 180.0F;
        d.f_20916_ = golem.f_20916_;
        d.f_19797_ = golem.f_19797_;

        pose.m_85836_();
        // lift the model so it glides to the golem origin when folded at sleep
        pose.m_252880_(0.0F, height, 0.0F);
        float scale = golem.isGrown() ? GROWN_SCALE : BABY_SCALE;
        pose.m_85841_(scale, scale, scale);
        // Lightning dragons lean into turns.
        if (LightningLook.is(golem))
            LightningLook.apply(pose, golem.m_146908_(), Mth.m_14179_(partial, p.oBank, p.bank));
        EntityRenderer<? super EnderDragon> dragonRenderer = Minecraft.m_91087_().m_91290_().m_114382_(d);
        // re-skin the dragon for this kind
        MultiBufferSource kindBuffers = DragonTextureSwap.wrap(buffers, golem.kind());
        // The nesting order matters: the kind's texture swap wraps the sleep pose, which wraps the
        // actual dragon draw, and the eye-pass tracker is only inserted while sleep is above zero.
        DragonTextureSwap.drawAs(golem.kind(), () ->
        // blend in the lying-down pose
        DragonSleepPose.draw(sleep, golem.f_19797_ + partial,
                // while sleeping, route the buffers through the eye-pass tracker
                () -> dragonRenderer.m_7392_(d, yaw + 180.0F, partial, pose,
                        sleep > 0f ? DragonSleepPose.trackEyePass(kindBuffers) : kindBuffers, light)));

        pose.m_85849_();
        // Base rendering runs after the pop, in the entity's own unscaled frame.
        super.m_7392_(golem, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(TameDragon golem) {
        return new ResourceLocation("textures/entity/enderdragon/dragon.png");
    }
}
