/*
 * Runs a client-predicted glide each END client tick. While DragonFlightClientData.active is set,
 * a fresh jump press taken mid-air starts gliding. Every airborne gliding tick then re-sets the
 * shared fall-flying flag by reflection, computes a new velocity from the look vector and pitch,
 * and writes it to the player. Ground contact or the flag clearing goes through endGlide, which
 * undoes the per-tick settings and tells the server. Jump and ground edges, the last state sent to
 * the server and last tick's set horizontal speed persist between ticks in static fields.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.RequestDragonFlightWallCrashPacket;
import com.allenia.goldswands.network.RequestDragonGlidingStatePacket;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Player-side predicted glide physics — a copy of the elytra flight model with the
 * item-stack check replaced by {@link DragonFlightClientData#active}, plus an extra
 * pitch-based vertical thrust.
 * <p>
 * Gliding engages on a jump press taken after leaving the ground (i.e. mid-air) while
 * the flag is active, and is cleared the tick the player lands or the flag clears.
 * Gliding can't start in water or under Levitation.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class DragonFlightClientEvents {

    private static final double GRAVITY = 0.08D;
    /** vertical thrust from pitch while gliding. */
    private static final double DIRECT_THRUST = 0.12D;
    /**
     * Index passed to the reflective shared-flag setter, both when a glide starts and when it
     * ends.
     */
    private static final int FLAG_FALL_FLYING = 7;

    private static boolean gliding = false;
    private static boolean prevJumping = false;
    private static boolean wasOnGround = true;

    /**
     * Last value sent to the server; syncGliding compares against it so a packet goes out only on
     * a change.
     */
    private static boolean lastSyncedGliding = false;

    /** last tick's gliding state and the horizontal speed we SET for it, for wall-crash detection. */
    private static boolean wasGlidingLastTick = false;
    private static double lastSetHorizontalSpeed = 0.0D;

    /** cached reflective handle to Entity's private setSharedFlag. */
    private static final Method SET_SHARED_FLAG = findSetSharedFlag();

    /**
     * Finds Entity#setSharedFlag by its signature (int, boolean), skipping synthetic methods,
     * rather than by name.
     */
    private static Method findSetSharedFlag() {
        // Takes the first non-synthetic method declared on Entity with exactly (int, boolean)
        // parameters; if none matches, the IllegalStateException makes this class fail to
        // initialize.
        for (Method m : Entity.class.getDeclaredMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (m.isSynthetic() || p.length != 2 || p[0] != int.class || p[1] != boolean.class) continue;
            m.setAccessible(true);
            return m;
        }
        throw new IllegalStateException(
                "Could not locate Entity#setSharedFlag(int, boolean) by structural match");
    }

    private static void setFallFlyingFlag(LocalPlayer p, boolean value) {
        try {
            SET_SHARED_FLAG.invoke(p, FLAG_FALL_FLYING, value);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so they surface immediately instead of
            // being silently skipped.
            throw new RuntimeException(e);
        }
    }

    private static void syncGliding(boolean value) {
        if (value == lastSyncedGliding) return;
        lastSyncedGliding = value;
        ModNetwork.CHANNEL.sendToServer(new RequestDragonGlidingStatePacket(value));
    }

    /**
     * Also resets wasGlidingLastTick, so a later glide cannot report a wall crash against a speed
     * set during an earlier glide.
     */
    private static void endGlide(LocalPlayer p) {
        gliding = false;
        wasGlidingLastTick = false;
        p.m_20242_(false);
        setFallFlyingFlag(p, false);
        syncGliding(false);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;

        if (!DragonFlightClientData.active) {
            // Forcing wasOnGround to true means that once the flag turns on again, the first
            // airborne tick cannot start a glide.
            if (gliding) endGlide(p);
            prevJumping = false;
            wasOnGround = true;
            return;
        }

        boolean jumping = p.f_108618_.f_108572_;
        boolean lastJumping = prevJumping;
        prevJumping = jumping;
        boolean onGround = p.m_20096_();
        boolean wasOnGroundLastTick = wasOnGround;
        wasOnGround = onGround;

        if (onGround) {
            if (gliding) endGlide(p);
            return;
        }

        if (!gliding) {
            boolean jumpPressed = jumping && !lastJumping;
            // DragonArmorJumpClient runs at higher priority, so a press it already used as an
            // air jump this tick must not also start a glide.
            if (!jumpPressed || wasOnGroundLastTick
                    || p.m_20069_() || p.m_21023_(MobEffects.f_19620_)
                    || DragonArmorJumpClient.jumpedThisTick(p)) {
                return;
            }
            gliding = true;
            syncGliding(true);
        }

        // re-applied every tick while gliding.
        p.m_20242_(true);
        setFallFlyingFlag(p, true);

        // wall crash: a horizontal collision while already gliding; damage scales with the
        // horizontal speed lost since the speed we set last tick.
        Vec3 mov = p.m_20184_();
        // Example: last tick set 0.8 and the collision leaves 0.2, so 0.6 × 10 − 3 = 3 damage; a
        // loss of 0.3 or less sends nothing.
        if (wasGlidingLastTick && p.f_19862_) {
            double lostSpeed = lastSetHorizontalSpeed - mov.m_165924_();
            float damage = (float) (lostSpeed * 10.0D - 3.0D);
            if (damage > 0.0F) {
                ModNetwork.CHANNEL.sendToServer(new RequestDragonFlightWallCrashPacket(damage));
            }
        }
        wasGlidingLastTick = true;

        Vec3 look = p.m_20154_();
        float pitchRad = p.m_146909_() * 0.017453292F; // pitch is in degrees (negative = nose up)
        double horizontalLook = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        double speed = mov.m_165924_();
        double lookLen = look.m_82553_();
        // pitchFactor is cos² of pitch: 1 when level, 0.25 at 60 degrees, 0 straight up or down,
        // and reduced further only if the look vector is shorter than 0.4.
        double pitchFactor = Math.cos(pitchRad);
        pitchFactor = pitchFactor * pitchFactor * Math.min(1.0D, lookLen / 0.4D);
        // Gravity term is 0.08 × (−1 + 0.75 × pitchFactor): −0.02 per tick when level, up to −0.08
        // when facing straight up or down.
        mov = mov.m_82520_(0.0D, GRAVITY * (-1.0D + pitchFactor * 0.75D), 0.0D);

        // While falling, converts part of the downward speed into forward motion along the look
        // direction; the horizontalLook > 0 test guards the divisions when looking straight up or
        // down.
        if (mov.f_82480_ < 0.0D && horizontalLook > 0.0D) {
            double y2 = mov.f_82480_ * -0.1D * pitchFactor;
            mov = mov.m_82520_(look.f_82479_ * y2 / horizontalLook, y2, look.f_82481_ * y2 / horizontalLook);
        }

        // Nose up removes horizontal speed in proportion to the sine of pitch and adds 3.2 times
        // that amount upward.
        if (pitchRad < 0.0F && horizontalLook > 0.0D) {
            double y2 = speed * (-Mth.m_14031_(pitchRad)) * 0.04D;
            mov = mov.m_82520_(-look.f_82479_ * y2 / horizontalLook, y2 * 3.2D, -look.f_82481_ * y2 / horizontalLook);
        }

        // Steers 10% of the way per tick from the current horizontal velocity toward the look
        // direction at the current speed.
        if (horizontalLook > 0.0D) {
            mov = mov.m_82520_((look.f_82479_ / horizontalLook * speed - mov.f_82479_) * 0.1D, 0.0D,
                    (look.f_82481_ / horizontalLook * speed - mov.f_82481_) * 0.1D);
        }

        // own addition on top of the elytra model: a direct pitch-based vertical push —
        // nose up lifts, nose down pushes down.
        mov = mov.m_82520_(0.0D, -Mth.m_14031_(pitchRad) * DIRECT_THRUST, 0.0D);

        // Drag keeps 99% of horizontal and 98% of vertical speed each tick; the direct thrust just
        // before adds about +0.06 at 30 degrees nose up and −0.06 at 30 degrees nose down.
        mov = mov.m_82542_(0.99D, 0.98D, 0.99D);
        p.m_20256_(mov);
        p.m_183634_();
        // Measured after drag, this is the speed the next tick's crash check compares its loss
        // against.
        lastSetHorizontalSpeed = mov.m_165924_();
    }
}
