/*
 * Teleports the calling player to a standable spot near a given x and z in a chosen dimension.
 * findSafeSpot walks square rings of growing radius around that column. safeInColumn picks one
 * candidate height per column, or the lowest valid height in a ceilinged dimension, and isSafe
 * with isClear test the floor and the two blocks above it. The first column that yields a spot
 * wins; if none does within SEARCH_RADIUS, the command fails with 0 and the player is not moved.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * {@code /structuretp <dimension> <x> <z>}: a teleport to the nearest safe
 * standing spot near a coordinate. It scans outward ring by ring for a column
 * where a player can stand: a sturdy floor or water under the feet, two clear
 * blocks for feet and head, no lava.
 */
public class StructureTpCommand {

	/** How far out (in blocks) to look for a standable spot before giving up. */
	private static final int SEARCH_RADIUS = 48;

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.m_82127_("structuretp")
				.requires(src -> src.m_6761_(2))
				.then(Commands.m_82129_("dimension", DimensionArgument.m_88805_())
						.then(Commands.m_82129_("x", IntegerArgumentType.integer())
								.then(Commands.m_82129_("z", IntegerArgumentType.integer())
										.executes(ctx -> {
											ServerPlayer player =
													ctx.getSource().m_81375_();
											// The target level comes from the argument rather than
											// from the player, so the destination can be in a
											// different dimension.
											ServerLevel level =
													DimensionArgument.m_88808_(ctx, "dimension");
											int x = IntegerArgumentType.getInteger(ctx, "x");
											int z = IntegerArgumentType.getInteger(ctx, "z");
											BlockPos safe = findSafeSpot(level, x, z);
											if (safe == null) {
												ctx.getSource().m_81352_(Component.m_237113_(
														"No safe place to stand near "
																+ x + ", " + z + "."));
												return 0;
											}
											// Adds 0.5 to x and z to place the player in the
											// middle of the block, uses the feet y as is, and
											// keeps the player's current rotation.
											player.m_8999_(level, safe.m_123341_() + 0.5,
													safe.m_123342_(), safe.m_123343_() + 0.5,
													player.m_146908_(), player.m_146909_());
											ctx.getSource().m_288197_(() -> Component.m_237113_(
													"Teleported to " + safe.m_123341_() + ", "
															+ safe.m_123342_() + ", "
															+ safe.m_123343_()), false);
											return 1;
										})))));
	}

	/** The nearest standing-safe block position (feet) to (x, z), or null. */
	@Nullable
	public static BlockPos findSafeSpot(ServerLevel level, int x, int z) {
		// The exact column first, then outward in a growing square ring.
		for (int r = 0; r <= SEARCH_RADIUS; r++) {
			// Each radius loops over the full (2r+1) square and skips the inside; for example, r=1
			// visits 9 cells and tests 8. Over r from 0 to 48 that is 97*97 = 9409 columns tested
			// at most.
			for (int dx = -r; dx <= r; dx++) {
				for (int dz = -r; dz <= r; dz++) {
					// Only the ring's edge; the inside was handled at smaller radii.
					if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
					// Within a ring, cells are ordered by dx and then dz, so ties go to the
					// smaller dx. Nearest here means by ring distance, not straight-line distance.
					BlockPos spot = safeInColumn(level, x + dx, z + dz);
					if (spot != null) return spot;
				}
			}
		}
		return null;
	}

	/**
	 * The standing-safe position in one column (x, z): the surface spot in an
	 * open dimension, or the lowest safe spot below the logical height in a
	 * dimension with a ceiling. Loads the chunk to read real blocks.
	 */
	@Nullable
	private static BlockPos safeInColumn(ServerLevel level, int x, int z) {
		// x >> 4 and z >> 4 give 16-block chunk coordinates, and the arithmetic shift rounds
		// negatives down, so x=-1 gives -1. A failed search can touch a chunk for every tested
		// column.
		level.m_6325_(x >> 4, z >> 4);
		// min is one above m_141937_(), so the floor position at feet minus one is never below
		// that value.
		int min = level.m_141937_() + 1;
		if (level.m_6042_().f_63856_()) {
			// Subtracting 2 leaves the feet and head blocks under the limit, and y stays strictly
			// below top.
			int top = Math.min(level.m_151558_(),
					level.m_141937_() + level.m_6042_().f_63865_()) - 2;
			for (int y = min; y < top; y++) {
				BlockPos pos = new BlockPos(x, y, z);
				if (isSafe(level, pos)) return pos;
			}
			return null;
		}
		// An open dimension tests only this single heightmap height, so a column with an unsafe
		// top is rejected rather than searched downward.
		int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		// A surface at or below min has no room for a floor, so the column is skipped.
		if (surface <= min) return null;
		BlockPos pos = new BlockPos(x, surface, z);
		return isSafe(level, pos) ? pos : null;
	}

	/** Standable: sturdy floor or water, two clear blocks, no harmful floor. */
	private static boolean isSafe(ServerLevel level, BlockPos feet) {
		// floor is the block directly below the feet.
		BlockState floor = level.m_8055_(feet.m_7495_());
		// Sturdy ground, or water under the feet.
		boolean water = floor.m_60819_().m_205070_(FluidTags.f_13131_);
		// Water under the feet counts as a floor even when it fails the sturdiness test.
		if (!water && !floor.m_60783_(level, feet.m_7495_(), Direction.UP)) {
			return false;
		}
		// Never on a lava floor or the harmful floor block.
		if (floor.m_60819_().m_205070_(FluidTags.f_13132_)
				|| floor.m_60713_(Blocks.f_50450_)) {
			return false;
		}
		// Both the feet block and the block above it must pass isClear.
		return isClear(level, feet) && isClear(level, feet.m_7494_());
	}

	private static boolean isClear(ServerLevel level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		// A block fails when its shape check fails; passable lava and the tagged or listed block
		// below are refused after that.
		if (!state.m_60812_(level, pos).m_83281_()) return false;
		if (state.m_60819_().m_205070_(FluidTags.f_13132_)) return false;
		// Passable blocks that are still unsafe to stand in.
		return !state.m_204336_(BlockTags.f_13076_) && !state.m_60713_(Blocks.f_152499_);
	}
}
