/*
 * At the end of each client tick, while StriderLavaWalkClientData.active is set, keeps the local
 * player on top of lava. Off lava and standing on the ground, it records the player's horizontal
 * speed. Inside lava, it finds the top of the lava column, pushes the player up toward it, sets
 * horizontal motion from that stored speed or the current one, marks the player as on ground and
 * clears fall distance.
 */
package com.allenia.goldswands.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class StriderLavaWalkClientEvents {

    /**
     * Horizontal speed last measured on non-lava ground, reused in lava so the pace matches land.
     * It starts at 0, so with movement keys held before any ground step, lava movement is
     * stationary.
     */
    private static double lastGroundSpeed = 0.0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        if (!StriderLavaWalkClientData.active) return;

        Level level = player.m_9236_();
        // Samples 0.1 below the feet, so a player standing exactly at an integer Y on top of lava
        // checks the lava block underneath.
        BlockPos feet = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.1, player.m_20189_());
        boolean inLava = level.m_6425_(feet).m_205070_(FluidTags.f_13132_);

        Vec3 vel = player.m_20184_();

        if (!inLava) {
            if (player.m_20096_()) {
                lastGroundSpeed = Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);
            }
            return;
        }

        // Find lava surface directly above
        BlockPos surfacePos = feet;
        int i = 0;
        // Climbs at most 256 blocks while the block above is still lava; surfacePos ends at the
        // highest lava block of the column.
        while (i < 256 && level.m_6425_(surfacePos.m_7494_()).m_205070_(FluidTags.f_13132_)) {
            surfacePos = surfacePos.m_7494_();
            i++;
        }
        double surfaceY = surfacePos.m_123342_() + 1.0;
        double depthBelowSurface = surfaceY - player.m_20186_();
        // Rises at four times the depth, capped at 0.5: 0.05 below the surface gives 0.2 per tick,
        // and 0.125 or deeper gives 0.5; within 0.01 the vertical speed is zero, so the player
        // rests on top.
        double verticalVel = depthBelowSurface > 0.01 ? Math.min(0.5, depthBelowSurface * 4.0) : 0.0;

        // Apply horizontal speed (use stored ground speed while moving, fall back to look direction)
        double horizSpeed = Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);
        // Keeps the current heading when there is motion; when nearly still, uses the look vector
        // flattened to horizontal and normalized.
        Vec3 horizDir = horizSpeed > 0.0001
                ? new Vec3(vel.f_82479_ / horizSpeed, 0, vel.f_82481_ / horizSpeed)
                : new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_).m_82541_();

        boolean moving = player.f_20900_ != 0.0F || player.f_20902_ != 0.0F;
        // With movement input the stored ground speed is used; without it the current speed is
        // kept, so coasting is not sped up.
        double appliedSpeed = moving ? lastGroundSpeed : horizSpeed;
        player.m_20334_(horizDir.f_82479_ * appliedSpeed, verticalVel, horizDir.f_82481_ * appliedSpeed);
        player.m_6853_(true);
        // Fall distance reset so walking on lava does not build up fall damage
        player.f_19789_ = 0;
    }
}
