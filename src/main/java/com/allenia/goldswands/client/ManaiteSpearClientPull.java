/*
 * Called with a spear, pulls the local player toward it, but only when the spear's m_19749_ is
 * that player and the player passes m_6084_. The target is the spear's position, or half-height on
 * the entity whose synced id the spear reports, when that entity resolves and passes the same
 * check. Within one block the player's motion is zeroed; farther away the player moves along the
 * unit direction at min(2.5, distance), so 4 blocks away gives 2.5 and 1.8 away gives 1.8.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.entity.ManaiteSpearEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ManaiteSpearClientPull {
    private ManaiteSpearClientPull() {}

    public static void tick(ManaiteSpearEntity spear) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || spear.m_19749_() != player || !player.m_6084_()) return;

        Vec3 target = spear.m_20182_();
        int id = spear.syncedStuckEntityId();
        // A negative id means the spear reports no entity, so the pull aims at the spear itself.
        if (id >= 0) {
            Entity stuckIn = spear.m_9236_().m_6815_(id);
            if (stuckIn != null && stuckIn.m_6084_()) {
                target = stuckIn.m_20182_().m_82520_(0, stuckIn.m_20206_() * 0.5, 0);
            }
        }
        player.f_19789_ = 0;
        Vec3 toTarget = target.m_82546_(player.m_20182_());
        double distance = toTarget.m_82553_();
        if (distance <= 1.0) {
            player.m_20256_(Vec3.f_82478_);
            return;
        }
        Vec3 dir = toTarget.m_82541_();
        player.m_20256_(dir.m_82490_(Math.min(2.5, distance)));
    }
}
