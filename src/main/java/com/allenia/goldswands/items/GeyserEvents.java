/*
 * Drives the Geyser launch from a per-player countdown kept in persistent data. start writes the
 * countdown, its rise phase, the target height and the launch column. onPlayerTick then runs once
 * per server tick and decrements the countdown until it reaches zero. It moves the body returned
 * by MageEntity.bodyOf rather than the player directly. During the rise the upward speed is forced
 * every tick; afterwards the body is only lifted while it stays over the launch column and below
 * the peak.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.spells.CursedSteelState;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Geyser's lift: while the ticks countdown runs, the player's body first
 * rises at a fixed speed, then is held up toward the peak height as long as
 * it stays above the launch column.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class GeyserEvents {
    private static final String TICKS_TAG = "GoldswandsGeyserTicks";
    private static final String TOTAL_TICKS_TAG = "GoldswandsGeyserTotalTicks";
    private static final String RISE_TICKS_TAG = "GoldswandsGeyserRiseTicks";
    private static final String PEAK_Y_TAG = "GoldswandsGeyserPeakY";
    private static final String ORIGIN_X_TAG = "GoldswandsGeyserX";
    private static final String ORIGIN_Z_TAG = "GoldswandsGeyserZ";
    private static final double HEIGHT = 9.0;
    /** While hovering, the lift only applies within this many blocks (XZ)
     *  of the launch column. */
    private static final double PLATFORM_RADIUS = 1.5;
    private static final int RISE_TICKS = 10;
    private static final int HOVER_TICKS = 60;
    private static final double RISE_SPEED = 0.9;
    private static final double MAX_LIFT_SPEED = 0.5;

    public static void start(Player player) {
        // With cursed steel active, every duration and the height double: rise goes from 10 to 20
        // ticks, total from 70 to 140, and height from 9 to 18 blocks.
        int scale = CursedSteelState.isActiveFor(player) ? 2 : 1;
        int rise = RISE_TICKS * scale;
        int total = rise + HOVER_TICKS * scale;
        CompoundTag tag = player.getPersistentData();
        // Both the countdown and its starting total are stored, so the tick handler can work out
        // the elapsed ticks.
        tag.m_128405_(TICKS_TAG, total);
        tag.m_128405_(TOTAL_TICKS_TAG, total);
        tag.m_128405_(RISE_TICKS_TAG, rise);
        // Peak height is measured from the player's y at launch.
        tag.m_128347_(PEAK_Y_TAG, player.m_20186_() + HEIGHT * scale);
        // Remember the launch column.
        tag.m_128347_(ORIGIN_X_TAG, player.m_20185_());
        tag.m_128347_(ORIGIN_Z_TAG, player.m_20189_());

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11774_, player.m_5720_(), 2.0f, 1.0f);
        spawnParticles(player);
    }

    private static void spawnParticles(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel sl)) return;
        sl.m_8767_(ParticleTypes.f_123774_, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            12, 0.3, 0.1, 0.3, 0.05);
        sl.m_8767_(ParticleTypes.f_123769_, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            8, 0.3, 0.1, 0.3, 0.1);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acting only in the start phase and only on the server applies the motion once per tick.
        if (event.phase != TickEvent.Phase.START) return;
        if (event.player.m_9236_().m_5776_()) return;
        Player player = event.player;
        CompoundTag tag = player.getPersistentData();
        LivingEntity flyHost = MageEntity.bodyOf(player);
        int ticks = tag.m_128451_(TICKS_TAG);
        // A zero or missing countdown means no geyser is running.
        if (ticks <= 0) return;

        // When the total or rise tags are absent, the unscaled defaults of 70 and 10 ticks are
        // used.
        int total = tag.m_128441_(TOTAL_TICKS_TAG) ? tag.m_128451_(TOTAL_TICKS_TAG) : RISE_TICKS + HOVER_TICKS;
        int rise = tag.m_128441_(RISE_TICKS_TAG) ? tag.m_128451_(RISE_TICKS_TAG) : RISE_TICKS;
        double peakY = tag.m_128459_(PEAK_Y_TAG);
        // Example without cursed steel: a countdown of 70 gives elapsed 0, and elapsed reaches 69
        // on the last active tick.
        int elapsed = total - ticks;

        Vec3 motion = flyHost.m_20184_();
        if (elapsed < rise) {
            // Rising: a fixed upward speed, applied every tick.
            flyHost.m_20334_(motion.f_82479_, RISE_SPEED, motion.f_82481_);
            // Flagging the entity sends the forced velocity to the client. Clearing fall distance
            // stops fall damage from height gained during the launch.
            flyHost.f_19864_ = true;
            flyHost.f_19789_ = 0.0f;
            spawnParticles(player);
        } else {
            double originX = tag.m_128459_(ORIGIN_X_TAG);
            double originZ = tag.m_128459_(ORIGIN_Z_TAG);
            double dx = flyHost.m_20185_() - originX;
            double dz = flyHost.m_20189_() - originZ;
            // The column check uses the body's horizontal distance to the stored launch point,
            // compared squared against 1.5 blocks.
            boolean overPlatform = dx * dx + dz * dz <= PLATFORM_RADIUS * PLATFORM_RADIUS;
            if (overPlatform && flyHost.m_20186_() < peakY) {
                // Pull back up toward the peak, capped at MAX_LIFT_SPEED.
                double toPeak = peakY - flyHost.m_20186_();
                // Example: 3 blocks below the peak lifts at 0.5, while 0.2 below lifts at exactly
                // 0.2, so the lift does not overshoot.
                double lift = Math.min(toPeak, MAX_LIFT_SPEED);
                // Upward motion already faster than the lift is left alone.
                if (motion.f_82480_ < lift) {
                    flyHost.m_20334_(motion.f_82479_, lift, motion.f_82481_);
                    flyHost.f_19864_ = true;
                }
                flyHost.f_19789_ = 0.0f; // no fall damage while hovering
            }

            // Hover particles appear every 10 ticks, starting on the first hover tick.
            if ((elapsed - rise) % 10 == 0) {
                spawnParticles(player);
            }
        }
        // Decremented last, so the handler stops on the tick after the countdown reaches zero.
        tag.m_128405_(TICKS_TAG, ticks - 1);
    }
}
