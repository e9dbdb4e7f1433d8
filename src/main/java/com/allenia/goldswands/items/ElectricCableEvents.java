/*
 * Runs two timed server effects from one end-of-tick handler: freezing living entities and forcing
 * a power level on blocks. freeze stores a scaled tick count in the entity's persistent data and
 * adds it to ACTIVE; each tick that entity gets m_20334_(0, 0, 0), f_19864_ set and f_19789_
 * cleared until the count runs out. powerBlock asks a PoweredBlockTracker to force level 15 at a
 * position and records an expiry POWER_TICKS ahead; each tick the tracker reasserts every position
 * and reverts expired ones. All state sits in static collections shared across levels.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.CursedSteelState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class ElectricCableEvents {

    private static final String TICKS_TAG = "GoldswandsElectricCableTicks";
    /**
     * Insertion-ordered; entities leave only through the removals in tickFrozenEntities.
     */
    private static final Set<LivingEntity> ACTIVE = new LinkedHashSet<>();

    private static final int POWER_TICKS = 60;
    private static final int POWER_LEVEL = 15;

    private static final PoweredBlockTracker POWERED = new PoweredBlockTracker();
    /**
     * Each expiry keeps its own level, so expireTick is compared with that level's m_46467_()
     * value.
     */
    private record Expiry(ServerLevel level, BlockPos pos, long expireTick) {}
    private static final List<Expiry> EXPIRIES = new ArrayList<>();

    public static void freeze(LivingEntity target, int ticks) {
        // Overwrites any remaining count, so a second freeze restarts the timer instead of adding
        // to it.
        target.getPersistentData().m_128405_(TICKS_TAG, CursedSteelState.scaleDuration(ticks));
        ACTIVE.add(target);
    }

    public static void powerBlock(ServerLevel level, BlockPos pos) {
        // Tracked positions are skipped, so repeat calls neither add duplicate expiries nor extend
        // the timer.
        if (POWERED.isTracking(pos)) {
            return;
        }
        // No expiry is recorded when the tracker refuses, leaving nothing to revert later.
        if (!POWERED.tryForce(level, pos, POWER_LEVEL)) {
            return;
        }
        // Example: a level time of 1000 gives expireTick 1060.
        EXPIRIES.add(new Expiry(level, pos, level.m_46467_() + POWER_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        tickFrozenEntities();
        tickPoweredBlocks();
    }

    private static void tickFrozenEntities() {
        if (ACTIVE.isEmpty()) {
            return;
        }
        Iterator<LivingEntity> it = ACTIVE.iterator();
        while (it.hasNext()) {
            LivingEntity target = it.next();
            // Matching entities are dropped without their tag being touched.
            if (target.m_213877_() || target.m_9236_().m_5776_()) {
                it.remove();
                continue;
            }
            CompoundTag data = target.getPersistentData();
            int ticksLeft = data.m_128451_(TICKS_TAG);
            // A missing tag reads as 0, so an entity whose data was cleared elsewhere leaves the
            // set at once.
            if (ticksLeft <= 0) {
                it.remove();
                continue;
            }
            target.m_20334_(0, 0, 0);
            target.f_19864_ = true;
            target.f_19789_ = 0f;
            // Example: a count of 1 is applied this tick, then reaches 0, so the tag is removed
            // and the entity leaves the set.
            ticksLeft--;
            if (ticksLeft <= 0) {
                data.m_128473_(TICKS_TAG);
                it.remove();
            } else {
                data.m_128405_(TICKS_TAG, ticksLeft);
            }
        }
    }

    private static void tickPoweredBlocks() {
        if (POWERED.isEmpty()) {
            return;
        }
        // Every tracked block is reasserted before expiries are checked, including those reverted
        // below this same tick.
        POWERED.reassertAll();
        Iterator<Expiry> it = EXPIRIES.iterator();
        while (it.hasNext()) {
            Expiry expiry = it.next();
            if (expiry.level().m_46467_() < expiry.expireTick()) {
                continue;
            }
            POWERED.revert(expiry.pos());
            // If the tracker still holds the position after revert, the entry stays and the revert
            // is tried again next tick.
            if (!POWERED.isTracking(expiry.pos())) {
                it.remove();
            }
        }
    }
}
