/*
 * Runs at the end of every client tick for the local player and decides whether to hold them at a
 * fixed height. Static fields carry the state across ticks: groundY records the last real ground
 * height, and floorY holds the pin once it has engaged. The pin engages on the first airborne tick
 * after real ground, when motion is not rising and f_108572_ is not set. While pinned, the player
 * is snapped back up to floorY, downward speed is removed, and the player is marked grounded. A
 * failed eligibility check clears the pin, and rising more than 0.01 above it releases it.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.spells.PlainsWalkerEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side float handling for Plains Walker: while {@link PlainsWalkerEvents#clientActive} holds, a player
 * who walks off a real surface is kept pinned to that surface's height.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PlainsWalkerClient {

    private PlainsWalkerClient() {}

    /**
     * The Y level this player is pinned to. {@code NaN} while not engaged.
     */
    private static double floorY = Double.NaN;

    /**
     * The most recent Y position this player was standing on a real surface. {@code NaN} until that first happens.
     */
    private static double groundY = Double.NaN;

    /**
     * Whether the player was on real ground (not merely pinned to floorY) at the end of the previous tick.
     */
    private static boolean wasOnRealGround = false;

    /**
     * floorY is NaN exactly when disengaged, so every release path sets it back to NaN.
     */
    public static boolean active() {
        return !Double.isNaN(floorY);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        boolean helmetEquipped = PlainsWalkerEvents.clientActive;
        // If any check is true, the pin clears and the previous ground contact is forgotten, so
        // engaging again needs a fresh tick on real ground.
        if (!helmetEquipped || player.m_6144_() || player.m_20069_() || player.m_20077_()
                || player.m_150110_().f_35935_ || player.m_21255_() || player.m_20159_()
                || player.m_6147_()) {
            floorY = Double.NaN;
            wasOnRealGround = false;
            return;
        }

        // While pinned, m_20096_ alone is not enough and f_201939_ must also hold, so the grounded
        // state this method forces on pinned ticks is not taken for real ground.
        boolean realGround = player.m_20096_() && (!active() || player.f_201939_);
        if (realGround) {
            floorY = Double.NaN;
            groundY = player.m_20186_();
            wasOnRealGround = true;
            return;
        }

        if (!active()) {
            // Stepping off real ground without rising or jumping engages pinning at the last ground height;
            // a jump is left to play out normally.
            if (wasOnRealGround && player.m_20184_().f_82480_ <= 0
                    && !player.f_108618_.f_108572_) {
                // Only the first airborne tick can engage, since wasOnRealGround is cleared just
                // after this. Walking off a surface at y = 64.0 gives floorY = 64.0.
                floorY = groundY;
            }
            wasOnRealGround = false;
            // Still NaN means the step off did not qualify, so the player falls or jumps normally.
            if (!active()) return;
        }

        // The 0.01 margin absorbs small drift: with floorY 64.0, y = 64.005 stays pinned but y =
        // 64.02 releases.
        if (player.m_20186_() > floorY + 0.01) {
            // Risen above the engaged floor: hand back to normal movement.
            floorY = Double.NaN;
            return;
        }
        if (player.m_20186_() < floorY) {
            // Snaps back to floorY and removes only downward speed, keeping horizontal motion and
            // any upward speed so that a later tick can release.
            player.m_6034_(player.m_20185_(), floorY, player.m_20189_());
            Vec3 v = player.m_20184_();
            player.m_20334_(v.f_82479_, Math.max(0, v.f_82480_), v.f_82481_);
        }
        // Treat the pinned player as grounded and clear any fall distance.
        player.m_6853_(true);
        player.m_183634_();
    }
}
