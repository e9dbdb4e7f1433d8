package com.allenia.goldswands.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Drives movement assists and visuals while the player has Speed >= 49.
 *
 *  - Trail: yellow particles along the player's recent path
 *  - Auto-jump: when running into a 1-block ledge with 2 blocks of headroom,
 *    lift the player onto the next block without any input
 *  - Walk-on-water: while in water, pull the player up to the water surface and
 *    keep moving at the last measured ground speed
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class GodspeedClientEvents {
    private static final int SPEED_AMPLIFIER = 49;   // Speed L
    // horizontal speed last measured on solid ground, reused while walking on water
    private static double lastGroundSpeed = 2.5;

    private static final int TRAIL_WINDOW_TICKS = 60; // 3 seconds
    private static final DustParticleOptions TRAIL_COLOR =
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 0.0f), 1.0f);

    private record TrailPoint(Vec3 pos, long tick) {}
    private static final Deque<TrailPoint> TRAIL = new ArrayDeque<>();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        MobEffectInstance speed = player.m_21124_(MobEffects.f_19596_);
        if (speed == null || speed.m_19564_() < SPEED_AMPLIFIER) {
            TRAIL.clear();
            return;
        }

        autoJumpIfBlocked(player);
        walkOnWaterIfNeeded(player);
        updateTrail(player);
    }

    private static void updateTrail(LocalPlayer player) {
        Level level = player.m_9236_();
        long now = level.m_46467_();

        TRAIL.addLast(new TrailPoint(player.m_20182_(), now));
        while (!TRAIL.isEmpty() && now - TRAIL.peekFirst().tick() > TRAIL_WINDOW_TICKS) {
            TRAIL.pollFirst();
        }

        for (TrailPoint p : TRAIL) {
            level.m_7106_(TRAIL_COLOR, p.pos().f_82479_, p.pos().f_82480_ + 0.1, p.pos().f_82481_, 0, 0, 0);
        }
    }

    /** If the player runs into a 1-block ledge, step them up onto it. */
    private static void autoJumpIfBlocked(LocalPlayer player) {
        if (!player.f_19862_) return;       // no horizontal collision
        if (!player.m_20096_()) return;     // not on the ground

        Level level = player.m_9236_();
        Vec3 look = player.m_20154_();
        Direction dir = Direction.m_122366_(look.f_82479_, 0.0, look.f_82481_);
        BlockPos ahead = player.m_20183_().m_121945_(dir);

        // block at foot level blocked, but the 2 blocks above that block are clear -> 1-block ledge
        boolean blocked = !level.m_8055_(ahead).m_60812_(level, ahead).m_83281_();
        boolean clearAbove = level.m_8055_(ahead.m_7494_()).m_60812_(level, ahead.m_7494_()).m_83281_()
                          && level.m_8055_(ahead.m_6630_(2)).m_60812_(level, ahead.m_6630_(2)).m_83281_();

        if (blocked && clearAbove) {
            // move the player up by 1 block, keeping horizontal velocity and dropping vertical
            Vec3 vel = player.m_20184_();
            player.m_6034_(player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_());
            player.m_20334_(vel.f_82479_, 0, vel.f_82481_);
            player.m_6853_(true);
        }
    }

    /**
     * If the player is in water, pull their feet up towards the water surface and keep
     * them moving horizontally at the last ground speed so they walk on top of water.
     */
    private static void walkOnWaterIfNeeded(LocalPlayer player) {
        Level level = player.m_9236_();
        BlockPos feet = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.1, player.m_20189_());
        boolean inWater = level.m_6425_(feet).m_205070_(FluidTags.f_13131_);

        Vec3 vel = player.m_20184_();

        if (!inWater) {
            // not in water: remember the horizontal speed while on ground so it
            // can be reused when the player is on water
            if (player.m_20096_()) {
                lastGroundSpeed = Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);
            }
            return;
        }

        // walk up to the topmost water block (at most 256 blocks)
        BlockPos surfacePos = feet;
        for (int i = 0; i < 256 && level.m_6425_(surfacePos.m_7494_()).m_205070_(FluidTags.f_13131_); i++) {
            surfacePos = surfacePos.m_7494_();
        }

        double surfaceY = surfacePos.m_123342_() + 1.0;

        // simple P controller towards the surface
        double depthBelowSurface = surfaceY - player.m_20186_();
        double verticalVel = depthBelowSurface > 0.01 ? Math.min(0.5, depthBelowSurface * 4.0) : 0.0;

        // build a horizontally-normalized direction: prefer actual motion, else look direction
        double horizSpeed = Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);
        Vec3 horizDir;
        if (horizSpeed > 0.0001) {
            horizDir = new Vec3(vel.f_82479_ / horizSpeed, 0, vel.f_82481_ / horizSpeed);
        } else {
            Vec3 look = player.m_20154_();
            horizDir = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        }

        // override horizontal velocity to exactly match the player's last ground speed
        player.m_20334_(horizDir.f_82479_ * lastGroundSpeed, verticalVel, horizDir.f_82481_ * lastGroundSpeed);
        player.m_6853_(true);

        // reset fall distance
        player.f_19789_ = 0;
    }
}
