/*
 * Runs at the end of every client tick and moves the local player up or down walls while
 * SpiderClimbClientData.active is set. It tests for a wall with a slightly widened bounding box.
 * It then picks a vertical speed from sneaking and horizontal collision, keeps horizontal motion,
 * and resets fall distance.
 */
package com.allenia.goldswands.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies spider-climb movement to the local player while the effect is active.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class SpiderClimbClientEvents {

    /**
     * Vertical speeds set directly as the y motion for one tick, not added to it.
     */
    private static final double CLIMB_SPEED   = 0.20;
    private static final double SNEAK_DESCENT = -0.15;
    /**
     * Widening in blocks on x and z only, so floors and ceilings alone do not count as a wall.
     */
    private static final double WALL_TOUCH_MARGIN  = 0.1;

    /**
     * True while this handler has set m_20242_ on the player.
     */
    private static boolean appliedNoGravity = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase acts, so the motion is applied once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        // While the flag is off, only an m_20242_ state set here earlier is cleared.
        if (!SpiderClimbClientData.active) {
            if (appliedNoGravity) {
                player.m_20242_(false);
                appliedNoGravity = false;
            }
            return;
        }

        // The player touches a wall if its bounding box, widened horizontally
        // by a small margin, collides with anything.
        AABB touchBox = player.m_20191_().m_82377_(WALL_TOUCH_MARGIN, 0, WALL_TOUCH_MARGIN);
        boolean touchingWall = !player.m_9236_().m_45756_(player, touchBox);

        if (!touchingWall) {
            // Leaving the wall sets m_20242_ back to false, so it does not carry on after the
            // player steps away.
            player.m_20242_(false);
            appliedNoGravity = false;
            return;
        }
        player.m_20242_(true);
        appliedNoGravity = true;

        // Sneaking descends, pushing against the wall climbs, otherwise the
        // player holds its height.
        Vec3 dm = player.m_20184_();
        double climbY;
        if (player.f_108618_.f_108573_) climbY = SNEAK_DESCENT;
        else if (player.f_19862_) climbY = CLIMB_SPEED;
        else climbY = 0.0;
        // Only y is replaced; x and z motion keep their current values.
        player.m_20334_(dm.f_82479_, climbY, dm.f_82481_);
        // Reset fall distance so climbing never accumulates fall damage.
        player.m_183634_();
    }
}
