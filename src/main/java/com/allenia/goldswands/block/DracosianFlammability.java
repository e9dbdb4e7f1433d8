package com.allenia.goldswands.block;

import com.allenia.goldswands.mixin.FireBlockFlammableInvoker;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers Dracosian blocks with vanilla fire so they catch and burn.
 */
public final class DracosianFlammability {
	// Ignite / burn odds matched to vanilla blocks of the same category
	// (log 5/5, planks 5/20, leaves 30/60, plants 60/100).
	private static final int LOG_IGNITE = 5;
	private static final int LOG_BURN = 5;
	private static final int PLANK_IGNITE = 5;
	private static final int PLANK_BURN = 20;
	private static final int LEAF_IGNITE = 30;
	private static final int LEAF_BURN = 60;
	private static final int PLANT_IGNITE = 60;
	private static final int PLANT_BURN = 100;

	private DracosianFlammability() {
	}

	public static void register() {
		FireBlockFlammableInvoker fire = (FireBlockFlammableInvoker) Blocks.f_50083_;
		// Logs and wood, plain and stripped.
		set(fire, ModBlocks.DRACOSIAN_LOG.get(), LOG_IGNITE, LOG_BURN);
		set(fire, ModBlocks.STRIPPED_DRACOSIAN_LOG.get(), LOG_IGNITE, LOG_BURN);
		set(fire, ModBlocks.DRACOSIAN_WOOD.get(), LOG_IGNITE, LOG_BURN);
		set(fire, ModBlocks.STRIPPED_DRACOSIAN_WOOD.get(), LOG_IGNITE, LOG_BURN);
		// Planks + wood family (planks, stairs, slab, fences, gates).
		set(fire, ModBlocks.DRACOSIAN_PLANKS.get(), PLANK_IGNITE, PLANK_BURN);
		set(fire, ModBlocks.DRACOSIAN_STAIRS.get(), PLANK_IGNITE, PLANK_BURN);
		set(fire, ModBlocks.DRACOSIAN_SLAB.get(), PLANK_IGNITE, PLANK_BURN);
		set(fire, ModBlocks.DRACOSIAN_FENCE.get(), PLANK_IGNITE, PLANK_BURN);
		set(fire, ModBlocks.DRACOSIAN_FENCE_GATE.get(), PLANK_IGNITE, PLANK_BURN);
		// Leaves.
		set(fire, ModBlocks.DRACOSIAN_LEAVES.get(), LEAF_IGNITE, LEAF_BURN);
		// Plants.
		set(fire, ModBlocks.DRACOSIAN_BLOOMLING.get(), PLANT_IGNITE, PLANT_BURN);
		set(fire, ModBlocks.DRACOSIAN_BLOOMER.get(), PLANT_IGNITE, PLANT_BURN);
	}

	private static void set(FireBlockFlammableInvoker fire, Block block, int igniteOdds, int burnOdds) {
		fire.goldswands$setFlammable(block, igniteOdds, burnOdds);
	}
}
