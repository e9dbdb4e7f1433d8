/*
 * Shoves a player along a direction and then holds them in place, driven from the server player
 * tick. startPush stores a Pin per player UUID in a static map. In the first phase the tick
 * handler sets the player's horizontal velocity until the player is blocked or MAX_PUSH_TICKS
 * pass, then records pinnedAt. In the second phase it snaps the player back there for PIN_TICKS
 * ticks. An entry is removed when the pin runs out, when the player is dead or spectating, or when
 * they log out.
 */
package com.allenia.goldswands.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class SpiritGuardPinEvents {

    /** Horizontal speed applied while shoving the player. */
    private static final double PUSH_SPEED = 1.1;
    /** Longest the shove may run before the player is pinned anyway. */
    private static final int MAX_PUSH_TICKS = 40;
    /** How long the player stays pinned in place. */
    private static final int PIN_TICKS = 60;

    /**
     * ticks counts the shove ticks first, then is reset to 0 and counts the pinned ticks.
     */
    private static final class Pin {
        final Vec3 dir;
        int ticks = 0;
        Vec3 lastPos;
        Vec3 pinnedAt; // null until the shove ends and the player is pinned

        Pin(Vec3 dir, Vec3 start) {
            this.dir = dir;
            this.lastPos = start;
        }
    }

    private static final Map<UUID, Pin> PINS = new HashMap<>();

    /** Starts the shove-then-pin for this player, unless they are already pinned. */
    public static void startPush(ServerPlayer player, Vec3 direction) {
        Pin current = PINS.get(player.m_20148_());
        // Don't interrupt a pin that's already underway.
        if (current != null && current.pinnedAt != null) return;
        // A new push replaces a shove still in its first phase, with a fresh direction and tick
        // count.
        PINS.put(player.m_20148_(), new Pin(direction, player.m_20182_()));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        Pin pin = PINS.get(player.m_20148_());
        if (pin == null) return;
        // A dead or spectating player ends the pin at once.
        if (!player.m_6084_() || player.m_5833_()) {
            PINS.remove(player.m_20148_());
            return;
        }

        pin.ticks++;

        if (pin.pinnedAt == null) {
            // Phase 1: shove until blocked or done, then pin in place.
            Vec3 now = player.m_20182_();
            // Only horizontal movement since the last tick counts; vertical motion is ignored.
            double moved = new Vec3(now.f_82479_ - pin.lastPos.f_82479_, 0, now.f_82481_ - pin.lastPos.f_82481_).m_82553_();
            pin.lastPos = now;

            // The first three ticks are exempt from the 0.15-block movement check so the shove has
            // time to get going.
            boolean blocked = player.f_19862_ || (pin.ticks > 3 && moved < 0.15);
            // The shove lasts at most 40 ticks even when the player is never blocked.
            if (blocked || pin.ticks >= MAX_PUSH_TICKS) {
                // From here on the pin lasts PIN_TICKS, counted from the reset on the next line.
                pin.pinnedAt = now;
                pin.ticks = 0;
                player.m_20256_(Vec3.f_82478_);
                player.f_19864_ = true;
                player.m_9236_().m_6263_(null, now.f_82479_, now.f_82480_, now.f_82481_,
                        SoundEvents.f_11711_, SoundSource.HOSTILE, 1.5F, 0.6F);
                return;
            }

            // Sustain the shove by setting the velocity directly.
            player.m_20334_(pin.dir.f_82479_ * PUSH_SPEED,
                    Math.min(player.m_20184_().f_82480_, 0.1),
                    pin.dir.f_82481_ * PUSH_SPEED);
            player.f_19864_ = true;
            return;
        }

        // Phase 2: hold the player in place.
        if (pin.ticks >= PIN_TICKS) {
            // The pin ends 60 ticks after it started holding the player.
            PINS.remove(player.m_20148_());
            return;
        }

        // Teleport the player back once they drift from the pin; the distance check avoids
        // sending a position packet every tick.
        if (player.m_20182_().m_82557_(pin.pinnedAt) > 0.0025) {
            // The threshold is a squared distance: 0.0025 is 0.05 blocks, so smaller drift is left
            // alone.
            player.f_8906_.m_9774_(pin.pinnedAt.f_82479_, pin.pinnedAt.f_82480_, pin.pinnedAt.f_82481_,
                    player.m_146908_(), player.m_146909_());
        }
        // The velocity is cleared every tick, even when no teleport is needed.
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;

        // A burst of 6 particles every 5 ticks while the player is held.
        if (pin.ticks % 5 == 0 && player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50453_.m_49966_()),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 6, 0.3, 0.6, 0.3, 0.0);
        }
    }

    /** Drop the pin when the player disconnects. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this the static map would keep entries for players who have left.
        PINS.remove(event.getEntity().m_20148_());
    }
}
