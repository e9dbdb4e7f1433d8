/*
 * Keeps the saved waystone records in step with waystone blocks that are broken or blown up on the
 * server. A player's break first finds the block's waypoint id through its block entity. It is
 * cancelled unless that player owns the waypoint; otherwise the record is dropped. Explosions drop
 * every affected waystone's record with no owner check and never cancel.
 */
package com.allenia.goldswands.waystone;

import com.allenia.goldswands.block.WaystoneBlock;
import com.allenia.goldswands.block.WaystoneBlockEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class WaystoneEvents {

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getState().m_60734_() instanceof WaystoneBlock)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The block entity is looked up at WaystoneBlock.lowerPos of the broken position rather
        // than at that position itself.
        var be = level.m_7702_(WaystoneBlock.lowerPos(event.getState(), event.getPos()));
        if (!(be instanceof WaystoneBlockEntity wbe)) return;

        var id = wbe.getWaypointId();
        // A waystone with no id, or whose id has no record, is broken normally and the saved data
        // is left unchanged.
        if (id == null) return;

        var data = WaystoneSavedData.get(level.m_7654_());
        var wp = data.get(id);
        if (wp == null) return;

        // Cancelling leaves both the block and its record in place, and the player is told why.
        if (!wp.owner().equals(event.getPlayer().m_20148_())) {
            event.setCanceled(true);
            event.getPlayer().m_213846_(Component
                    .m_237113_("§cOnly the person who placed this waystone can break it."));
            return;
        }

        // Removing the record also clears any private flag for the id.
        data.remove(id);
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        WaystoneSavedData data = null;
        for (var pos : event.getAffectedBlocks()) {
            var state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof WaystoneBlock)) continue;
            if (!(level.m_7702_(WaystoneBlock.lowerPos(state, pos)) instanceof WaystoneBlockEntity wbe)) continue;
            var id = wbe.getWaypointId();
            if (id == null) continue;
            // The saved data is fetched lazily, once per explosion, and only when a registered
            // waystone is actually hit.
            if (data == null) data = WaystoneSavedData.get(level.m_7654_());
            data.remove(id);
        }
    }
}
