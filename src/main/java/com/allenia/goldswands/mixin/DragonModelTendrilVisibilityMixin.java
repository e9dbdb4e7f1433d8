/*
 * Adjusts the dragon model on the client before each draw. The render hook sets visibility of the
 * added tendril, earth and frost child parts from DragonTextureSwap.renderingKind. Then, if
 * DragonSleepPose.amount is above zero, it draws the model itself through
 * goldswands$renderSleeping and cancels the normal render. The sleeping draw blends flying motion
 * toward fixed sleep angles by that amount. It reuses one neck part for every neck and tail
 * segment and hands wings and legs to two helpers. Rotations and offsets it writes stay on the
 * parts; only the wing scale and the f_233556_ flags are reset.
 */
package com.allenia.goldswands.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.allenia.goldswands.client.renderer.DragonSleepPose;
import com.allenia.goldswands.client.renderer.DragonTextureSwap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shows the tendril parts only for the sculk dragon and the earth and frost
 * parts only for their own kind, based on {@link DragonTextureSwap}'s
 * {@code renderingKind}.
 *
 * While {@link DragonSleepPose#amount} is above zero, the model is drawn in
 * a sleeping pose here instead of the normal render.
 */
@Mixin(targets = "net.minecraft.client.renderer.entity.EnderDragonRenderer$DragonModel")
public abstract class DragonModelTendrilVisibilityMixin {
    /**
     * All twenty shadowed parts are scanned for earth and frost children, and the sleeping draw
     * writes their pose fields directly.
     */
    @Shadow @Final private ModelPart f_114235_;
    @Shadow @Final private ModelPart f_114237_;
    @Shadow @Final private ModelPart f_114236_;
    @Shadow @Final private ModelPart f_114238_;
    @Shadow @Final private ModelPart f_114239_;
    @Shadow @Final private ModelPart f_114240_;
    @Shadow @Final private ModelPart f_114241_;
    @Shadow @Final private ModelPart f_114242_;
    @Shadow @Final private ModelPart f_114243_;
    @Shadow @Final private ModelPart f_114244_;
    @Shadow @Final private ModelPart f_114245_;
    @Shadow @Final private ModelPart f_114246_;
    @Shadow @Final private ModelPart f_114247_;
    @Shadow @Final private ModelPart f_114248_;
    @Shadow @Final private ModelPart f_114249_;
    @Shadow @Final private ModelPart f_114250_;
    @Shadow @Final private ModelPart f_114251_;
    @Shadow @Final private ModelPart f_114252_;
    @Shadow @Final private ModelPart f_114253_;
    @Shadow @Final private ModelPart f_114254_;
    /**
     * f_114233_ and f_114234_ are read only to work out the animation phase tau in the sleeping
     * draw.
     */
    @Shadow private EnderDragon f_114233_;
    @Shadow private float f_114234_;

    @Inject(method = "renderToBuffer", at = @At("HEAD"), cancellable = true)
    private void goldswands$tendrilsOnlyForSculk(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                                                  float r, float g, float b, float a, CallbackInfo ci) {
        // Runs on every renderToBuffer call, so visibility is set again on each draw. Tendrils
        // show only when renderingKind is "sculk"; any other value, null included, hides them.
        // Each child is fetched only after m_233562_ reports it, so a model built without the
        // added parts is left as it is.
        boolean sculk = "sculk".equals(DragonTextureSwap.renderingKind);
        if (this.f_114235_.m_233562_("goldswands_tendril_left")) {
            this.f_114235_.m_171324_("goldswands_tendril_left").f_104207_ = sculk;
        }
        if (this.f_114235_.m_233562_("goldswands_tendril_right")) {
            this.f_114235_.m_171324_("goldswands_tendril_right").f_104207_ = sculk;
        }
        boolean earth = "earth".equals(DragonTextureSwap.renderingKind);
        boolean frost = "frost".equals(DragonTextureSwap.renderingKind);
        // Earth and frost children can hang off any of these parts, so every one is checked.
        ModelPart[] parts = {f_114235_, f_114237_, f_114236_, f_114238_, f_114239_, f_114240_, f_114241_, f_114242_,
                f_114243_, f_114244_, f_114245_, f_114246_, f_114247_, f_114248_, f_114249_, f_114250_, f_114251_,
                f_114252_, f_114253_, f_114254_};
        for (ModelPart part : parts) {
            if (part.m_233562_("goldswands_earth")) {
                part.m_171324_("goldswands_earth").f_104207_ = earth;
            }
            if (part.m_233562_("goldswands_frost")) {
                part.m_171324_("goldswands_frost").f_104207_ = frost;
            }
        }

        float sleep = DragonSleepPose.amount;
        // Any amount above zero, however small, replaces the normal render. Zero or below leaves
        // it running.
        if (sleep > 0.0f) {
            this.goldswands$renderSleeping(pose, buffer, light, overlay, r, g, b, a, sleep);
            ci.cancel();
        }
    }

    /**
     * t is the sleep amount. Each blended angle passes t to Mth.m_14179_ with the flying value
     * first and the sleep value second.
     */
    private void goldswands$renderSleeping(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                                           float r, float g, float b, float a, float t) {
        // Blends the flying animation (t = 0) into the sleeping pose (t = 1).
        float tau = Mth.m_14179_(this.f_114234_, this.f_114233_.f_31081_, this.f_114233_.f_31082_) * ((float) Math.PI * 2);
        // breath is scaled by t and bob by (1 - t), so breath is zero while awake and bob is zero
        // when fully asleep. At t = 1 the body offset y becomes -2 + 1.4385.
        float breath = Mth.m_14031_(DragonSleepPose.age * 0.075f) * t;
        float bob = Mth.m_14031_(tau - 1.0f) + 1.0f;
        bob = (bob * bob + bob * 2.0f) * 0.05f * (1.0f - t);

        // Eyes are drawn dark during the eye pass once the dragon is mostly asleep.
        boolean darkEyes = DragonSleepPose.eyePass && t > 0.3f;

        // Outer push, popped at the end of this method; body, wings, legs and tail are all drawn
        // inside it.
        pose.m_85836_();
        pose.m_252880_(0.0f, bob - 2.0f + t * 1.4384999f, -3.0f);
        pose.m_252781_(Axis.f_252529_.m_252977_(bob * 2.0f)); // bodyRoll

        // Neck: five segments, each placed at the end of the previous one.
        float x = 0.0f;
        float y = 20.0f;
        float z = -12.0f;
        // One shared part, f_114236_, draws every segment, so all its fields are rewritten before
        // each draw. The next start point moves 10 units along the direction set by neck and
        // f_104204_. With neck 0 and yaw 0, y stays the same and z drops by 10.
        for (int i = 0; i < 5; ++i) {
            float neck = Mth.m_14179_(t, Mth.m_14089_(i * 0.45f + tau) * 0.15f, DragonSleepPose.NECK_X[i])
                    + breath * 0.01f;
            this.f_114236_.f_104203_ = neck;
            this.f_114236_.f_104204_ = t * DragonSleepPose.NECK_Y[i];
            this.f_114236_.f_104205_ = 0.0f;
            this.f_114236_.f_104200_ = x;
            this.f_114236_.f_104201_ = y;
            this.f_114236_.f_104202_ = z;
            y += Mth.m_14031_(neck) * 10.0f;
            z -= Mth.m_14089_(this.f_114236_.f_104204_) * Mth.m_14089_(neck) * 10.0f;
            x -= Mth.m_14031_(this.f_114236_.f_104204_) * Mth.m_14089_(neck) * 10.0f;
            this.f_114236_.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        }

        // Head sits at the end of the neck chain
        this.f_114235_.f_104200_ = x;
        this.f_114235_.f_104201_ = y;
        this.f_114235_.f_104202_ = z;
        this.f_114235_.f_104203_ = breath * 0.015f;
        this.f_114235_.f_104204_ = t * -1.95f;
        this.f_114235_.f_104205_ = t * 0.06f;
        // The jaw closes as the dragon falls asleep
        this.f_114237_.f_104203_ = (1.0f - t) * (Mth.m_14031_(tau) + 1.0f) * 0.2f;
        // The dark-eye flags are set only around the head draw and cleared straight after, so the
        // state cannot carry over to later parts or frames.
        this.f_114235_.f_233556_ = darkEyes;
        this.f_114237_.f_233556_ = darkEyes;
        this.f_114235_.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        this.f_114235_.f_233556_ = false;
        this.f_114237_.f_233556_ = false;

        // Inner push that lowers the body and wings by (breath + t) * 0.0175; it is popped before
        // the legs are drawn.
        pose.m_85836_();
        pose.m_252880_(0.0f, -(breath + t) * 0.0175f, 0.0f);
        this.f_114238_.f_104205_ = 0.0f;
        this.f_114238_.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        // A side of 1.0 or -1.0 mirrors the yaw and roll between the two wings.
        this.goldswands$sleepWing(pose, buffer, light, overlay, r, g, b, a, t, tau, breath,
                this.f_114239_, this.f_114240_, 1.0f);
        this.goldswands$sleepWing(pose, buffer, light, overlay, r, g, b, a, t, tau, breath,
                this.f_114247_, this.f_114248_, -1.0f);
        pose.m_85849_();

        // Legs
        this.goldswands$sleepLegs(pose, buffer, light, overlay, r, g, b, a, t, bob,
                this.f_114241_, this.f_114242_, this.f_114243_, this.f_114244_, this.f_114245_, this.f_114246_);
        this.goldswands$sleepLegs(pose, buffer, light, overlay, r, g, b, a, t, bob,
                this.f_114249_, this.f_114250_, this.f_114251_, this.f_114252_, this.f_114253_, this.f_114254_);

        // Tail
        x = 0.0f;
        y = 10.0f;
        z = 60.0f;
        float wave = 0.0f;
        // wave builds up along the tail, so later segments sway further. The stepping matches the
        // neck, but it starts at (0, 10, 60) and adds π to the yaw so the chain runs the other
        // way. At t = 1, segment i has yaw 0.34 * (i + 1) + π, which curls the tail more at each
        // step.
        for (int i = 0; i < 12; ++i) {
            wave += Mth.m_14031_(i * 0.45f + tau) * 0.05f;
            this.f_114236_.f_104203_ = Mth.m_14179_(t, wave, DragonSleepPose.TAIL_X[i]);
            this.f_114236_.f_104204_ = t * 0.34f * (i + 1) + (float) Math.PI;
            this.f_114236_.f_104205_ = 0.0f;
            this.f_114236_.f_104200_ = x;
            this.f_114236_.f_104201_ = y;
            this.f_114236_.f_104202_ = z;
            y += Mth.m_14031_(this.f_114236_.f_104203_) * 10.0f;
            z -= Mth.m_14089_(this.f_114236_.f_104204_) * Mth.m_14089_(this.f_114236_.f_104203_) * 10.0f;
            x -= Mth.m_14031_(this.f_114236_.f_104204_) * Mth.m_14089_(this.f_114236_.f_104203_) * 10.0f;
            this.f_114236_.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        }

        // Pops the outer push from the start of the method.
        pose.m_85849_();
    }

    // Folds the wing toward the sleeping pose; its scale (f_233555_) shrinks while
    // folded and is reset to 1 after drawing.
    private void goldswands$sleepWing(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                                      float r, float g, float b, float a, float t, float tau, float breath,
                                      ModelPart bone, ModelPart dynamic, float side) {
        // Only bone is drawn, so dynamic's roll takes effect only through that draw. At t = 1 the
        // pitch is -2.4 plus the breath term, and the roll's flying term drops to zero.
        bone.f_104203_ = Mth.m_14179_(t, 0.125f - Mth.m_14089_(tau) * 0.2f, -2.4f) + breath * 0.012f;
        bone.f_104204_ = Mth.m_14179_(t, -0.25f, -1.5f) * side;
        bone.f_104205_ = (1.0f - t) * -(Mth.m_14031_(tau) + 0.125f) * 0.8f * side;
        dynamic.f_104205_ = Mth.m_14179_(t, (Mth.m_14031_(tau + 2.0f) + 0.5f) * 0.75f, 3.05f) * side;
        bone.f_233555_ = Mth.m_14179_(t, 1.0f, 0.55f);
        bone.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        bone.f_233555_ = 1.0f;
    }

    /**
     * Only wingThigh and legUpper are drawn; the other four parts get their pitch first and show
     * only through those two draws. leg adds bob * 0.1 to the flying angles, and it vanishes at t
     * = 1 because bob does.
     */
    private void goldswands$sleepLegs(PoseStack pose, VertexConsumer buffer, int light, int overlay,
                                      float r, float g, float b, float a, float t, float bob,
                                      ModelPart wingThigh, ModelPart wingRibs, ModelPart wingScale,
                                      ModelPart legUpper, ModelPart legLower, ModelPart legFoot) {
        float leg = bob * 0.1f;
        legUpper.f_104203_ = Mth.m_14179_(t, 1.0f + leg, -1.35f);
        legLower.f_104203_ = Mth.m_14179_(t, 0.5f + leg, 2.78f);
        legFoot.f_104203_ = Mth.m_14179_(t, 0.75f + leg, -1.43f);
        wingThigh.f_104203_ = Mth.m_14179_(t, 1.3f + leg, 1.25f);
        wingRibs.f_104203_ = Mth.m_14179_(t, -0.5f - leg, -2.8f);
        wingScale.f_104203_ = Mth.m_14179_(t, 0.75f + leg, 1.55f);
        wingThigh.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        legUpper.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}
