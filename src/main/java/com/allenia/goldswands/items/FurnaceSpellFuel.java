/*
 * Turns spell costs measured in furnace items into burn ticks on furnace, blast furnace and smoker
 * block entities. addFuel does the core work: it converts items to ticks by furnace type, rounds
 * the fraction at random, extends the burn time through the accessor and lights the block.
 * smeltShot adds one item's fuel and extends a boost window kept in the furnace's persistent data,
 * which isBoosted reads back. The radius and box helpers scan block positions and call addFuel on
 * each furnace they find.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mixin.AbstractFurnaceBlockEntityAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Furnace plumbing for the furnace-fed spells. A spell "item" is an amount of
 * smelting heat pushed into a vanilla furnace/blast/smoker; the furnace then
 * smelts whatever you actually loaded it with.
 *
 *   heat = items * smeltTicks
 *
 * where smeltTicks is the furnace's own cook time per item (200 for a normal
 * furnace, 100 for blast furnace/smoker).
 *
 * Fractional amounts are rolled probabilistically so costs stay exact on
 * average (e.g. 0.25 items = 25% chance of 1 item's worth).
 */
public final class FurnaceSpellFuel {

    /**
     * Per-spell costs are in items and are multiplied by the furnace's ticks per item in addFuel.
     * For example, 0.75 items per second on a normal furnace is 150 ticks.
     */
    public static final double FIRE_BOLT_ITEMS = 5.0;
    public static final double FLAMETHROWER_ITEMS_PER_SECOND = 0.75;
    public static final double SHRAPNEL_ITEMS = 1.0;
    public static final double SMELT_SHOT_ITEMS = 2.0;
    public static final double SELF_PROPULSION_ITEMS = 0.5;

    /** Game time until which the furnace's smelt boost window stays open. */
    private static final String BOOST_UNTIL_TAG = "GoldswandsSmeltBoostUntil";

    private FurnaceSpellFuel() {}

    public static boolean isFurnace(Level level, BlockPos pos) {
        return level.m_7702_(pos) instanceof AbstractFurnaceBlockEntity;
    }

    /**
     * Blast furnaces and smokers count half the ticks per item, so the same spell cost gives them
     * half the burn time.
     */
    private static int ticksPerItem(AbstractFurnaceBlockEntity furnace) {
        return (furnace instanceof BlastFurnaceBlockEntity || furnace instanceof SmokerBlockEntity) ? 100 : 200;
    }

    /**
     * Push {@code items} worth of heat into the furnace at {@code pos}.
     * Returns false (without side effects) if there is no furnace-like block
     * entity there, so callers can fall through to other targets.
     */
    public static boolean addFuel(ServerLevel level, BlockPos pos, double items) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof AbstractFurnaceBlockEntity furnace)) return false;

        // Example: 0.3 items in a normal furnace is exactly 60.0 ticks. 0.0025 items is 0.5 ticks,
        // which gives 0 ticks with a 50% chance of 1.
        double exactTicks = items * ticksPerItem(furnace);
        int ticks = (int) exactTicks;
        double fraction = exactTicks - ticks;
        // The random double lies in [0, 1), so it falls below the fraction with a probability
        // equal to the fraction. A negative fraction never adds a tick.
        if (level.m_213780_().m_188500_() < fraction) ticks++;
        // Zero ticks still returns true, so callers count the furnace as fuelled even though
        // nothing changed.
        if (ticks <= 0) return true;

        AbstractFurnaceBlockEntityAccessor acc = (AbstractFurnaceBlockEntityAccessor) furnace;
        // New ticks add to whatever burn time remains rather than replacing it.
        int litTime = acc.goldswands$getLitTime() + ticks;
        acc.goldswands$setLitTime(litTime);
        // Keep the lit duration at least as long as the new lit time.
        if (acc.goldswands$getLitDuration() < litTime) {
            acc.goldswands$setLitDuration(litTime);
        }
        // Marks the block entity changed so the new burn values are saved.
        furnace.m_6596_();
        BlockState state = level.m_8055_(pos);
        // Only blocks that carry the lit property are touched, and only when it is off. Flag 3
        // updates neighbours and sends the change to clients.
        if (state.m_61138_(AbstractFurnaceBlock.f_48684_) && !state.m_61143_(AbstractFurnaceBlock.f_48684_)) {
            level.m_7731_(pos, state.m_61124_(AbstractFurnaceBlock.f_48684_, true), 3);
        }
        return true;
    }

    /**
     * Spend a smelt shot on a furnace: one item's fuel plus a boost window as
     * long as one item's cook time. Returns false if no furnace is at {@code pos}.
     */
    public static boolean smeltShot(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof AbstractFurnaceBlockEntity furnace)) return false;
        // The window is one item's cook time: 200 ticks, or 100 for a blast furnace or smoker.
        int window = ticksPerItem(furnace);
        // One item gives a whole tick count, so no random rounding applies here.
        addFuel(level, pos, 1.0);
        CompoundTag extra = furnace.getPersistentData();
        // A missing tag reads 0, so the window starts from now, while an open window is extended
        // instead. Example: now 1000, stored 1150 and window 200 give 1350; stored 500 gives 1200.
        long until = Math.max(extra.m_128454_(BOOST_UNTIL_TAG), level.m_46467_()) + window;
        extra.m_128356_(BOOST_UNTIL_TAG, until);
        furnace.m_6596_();
        return true;
    }

    /** Whether the furnace's smelt boost window is currently open. */
    public static boolean isBoosted(Level level, AbstractFurnaceBlockEntity furnace) {
        // The window is open while the stored time is strictly after the current game time.
        return furnace.getPersistentData().m_128454_(BOOST_UNTIL_TAG) > level.m_46467_();
    }

    /**
     * Fuel every furnace in a spherical area. Returns how many furnaces were
     * fuelled.
     */
    public static int fuelFurnacesInRadius(ServerLevel level, Vec3 center, double radius, double items) {
        int fuelled = 0;
        double r2 = radius * radius;
        BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
        BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
        // Iterates every block in the cube around the sphere. The corner positions come from
        // BlockPos.containing, which floors the coordinates.
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            // Keeps only blocks whose centre lies within the radius, comparing squared distances
            // so no square root is needed.
            if (Vec3.m_82512_(pos).m_82557_(center) > r2) continue;
            if (!isFurnace(level, pos)) continue;
            // The iterator reuses its position object, so an immutable copy is passed on.
            if (addFuel(level, pos.m_7949_(), items)) fuelled++;
        }
        return fuelled;
    }

    /** Fuel every furnace inside an axis-aligned box. */
    public static int fuelFurnacesInBox(ServerLevel level, AABB box, double items) {
        int fuelled = 0;
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        // The maximum corner is rounded up and stepped back one block, so a box whose maximum lies
        // exactly on a block boundary stops at the block inside it. For example, max x 5.0 scans up to block 4.
        BlockPos max = new BlockPos((int) Math.ceil(box.f_82291_) - 1, (int) Math.ceil(box.f_82292_) - 1, (int) Math.ceil(box.f_82293_) - 1);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (isFurnace(level, pos) && addFuel(level, pos.m_7949_(), items)) {
                fuelled++;
            }
        }
        return fuelled;
    }
}
