package com.allenia.goldswands.items;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cleans up the fire Lightning Wake leaves around a burst. Each burst centre is watched for
 * WATCH_TICKS server ticks, and at the end of every tick any fire in the 3x3x3 around it is
 * removed.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class LightningWakeEvents {

    private static final int WATCH_TICKS = 20;

    private record Watch(ServerLevel level, BlockPos center, int ticksLeft) {}

    private static final List<Watch> WATCHES = new ArrayList<>();

    public static void watchForFire(ServerLevel level, BlockPos center) {
        WATCHES.add(new Watch(level, center.m_7949_(), WATCH_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || WATCHES.isEmpty()) return;
        ListIterator<Watch> it = WATCHES.listIterator();
        while (it.hasNext()) {
            Watch w = it.next();
            clearFire(w.level(), w.center());
            if (w.ticksLeft() <= 1) {
                it.remove();
            } else {
                it.set(new Watch(w.level(), w.center(), w.ticksLeft() - 1));
            }
        }
    }

    private static void clearFire(ServerLevel level, BlockPos center) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    // only fire blocks are removed
                    if (level.m_8055_(p).m_60713_(Blocks.f_50083_)) {
                        level.m_7471_(p, false);
                    }
                }
            }
        }
    }
}
