/*
 * Takes over /locate biome for three floating island biome ids and answers it by scanning the
 * island cell grid around the caller instead of running the normal biome search. onCommand turns
 * the biome id into a region kind. findNearestIsland then walks a square of cells around the
 * origin's cell, keeps those whose kind matches and whose island centre resolves, and returns the
 * centre closest in the horizontal plane. The answer goes back as a green coordinate message that
 * suggests a teleport command when clicked. The four-argument search also takes a CellFilter, so
 * other callers can narrow the cells further.
 */
package com.allenia.goldswands.worldgen;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "goldswands")
public class FloatingIslandLocateEvents {
	private static final String ISLANDS_ID = "goldswands:floating_islands";
	private static final String HAVEN_ID = "goldswands:floating_islands_haven";
	private static final String ISLES_ID = "goldswands:floating_isles";

	// How many cells in each direction around the origin's cell are searched.
	static final int SEARCH_CELLS = Math.max(4, 8);

	// Answers /locate biome for the floating island biomes straight from the
	// cell layout, cancelling the normal command for them.
	@SubscribeEvent
	public static void onCommand(CommandEvent event) {
		String input = event.getParseResults().getReader().getString().trim().toLowerCase();
		if (!input.startsWith("locate biome")) return;
		int wanted;
		String biomeId;
		// Haven is tested before the plain islands id because the haven id begins with the islands
		// id, so testing islands first would also catch every haven query.
		if (input.contains(HAVEN_ID)) {
			wanted = FloatingIslandRegions.REGION_HAVEN;
			biomeId = HAVEN_ID;
		} else if (input.contains(ISLES_ID)) {
			wanted = FloatingIslandRegions.REGION_ISLES;
			biomeId = ISLES_ID;
		} else if (input.contains(ISLANDS_ID)) {
			wanted = FloatingIslandRegions.REGION_NORMAL;
			biomeId = ISLANDS_ID;
		} else {
			return;
		}

		CommandSourceStack source = event.getParseResults().getContext().getSource();
		// A source that fails the m_6761_(2) check returns before the event is cancelled, so the
		// normal command still runs for it.
		if (!source.m_6761_(2)) return;

		// The event is cancelled before the dimension check, so a query from any other level ends
		// with a not_found reply rather than the normal search.
		event.setCanceled(true);

		ServerLevel level = source.m_81372_();
		if (level.m_46472_() != Level.f_46428_) {
			source.m_81352_(Component.m_237110_("commands.locate.biome.not_found", new Object[]{biomeId}));
			return;
		}

		BlockPos origin = BlockPos.m_274446_(source.m_81371_());
		BlockPos nearest = findNearestIsland(level, origin, wanted);
		if (nearest == null) {
			source.m_81352_(Component.m_237110_("commands.locate.biome.not_found", new Object[]{biomeId}));
			return;
		}

		// The cast truncates, so a distance of 99.9 blocks is reported as 99.
		int distance = (int) Math.sqrt(origin.m_123331_(nearest));
		Component posText = ComponentUtils.m_130748_(
				Component.m_237110_("chat.coordinates", new Object[]{nearest.m_123341_(), nearest.m_123342_(), nearest.m_123343_()})
		).m_130938_(style -> style
				.m_131140_(ChatFormatting.GREEN)
				.m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/tp @s " + nearest.m_123341_() + " " + nearest.m_123342_() + " " + nearest.m_123343_()))
				.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237115_("chat.coordinates.tooltip")))
		);
		source.m_288197_(() -> Component.m_237110_("commands.locate.biome.success", new Object[]{biomeId, posText, distance}), false);
	}

	@Nullable
	private static BlockPos findNearestIsland(ServerLevel level, BlockPos origin, int wantedKind) {
		return findNearestIsland(level, origin, wantedKind, null);
	}

	/**
	 * Nearest island of a given kind, optionally gated further by an extra
	 * filter on the cell (used by {@link FloatingIslandSettlementLocateEvents}
	 * for the settlement rolls).
	 */
	@Nullable
	static BlockPos findNearestIsland(ServerLevel level, BlockPos origin, int wantedKind, @Nullable CellFilter extra) {
		long baseX = FloatingIslandRegions.cellOf(origin.m_123341_());
		long baseZ = FloatingIslandRegions.cellOf(origin.m_123343_());
		BlockPos best = null;
		double bestDistSqr = Double.MAX_VALUE;
		// SEARCH_CELLS is 8, so this visits 17 by 17, or 289, cells centred on the origin's cell,
		// and no island beyond that square is ever found.
		for (long dx = -SEARCH_CELLS; dx <= SEARCH_CELLS; dx++) {
			for (long dz = -SEARCH_CELLS; dz <= SEARCH_CELLS; dz++) {
				long cellX = baseX + dx;
				long cellZ = baseZ + dz;
				if (FloatingIslandRegions.kindOf(cellX, cellZ) != wantedKind) continue;
				if (extra != null && !extra.test(cellX, cellZ)) continue;
				BlockPos centre = FloatingIslandFeature.islandCentre(level, cellX, cellZ);
				// A cell whose island centre does not resolve is skipped, so a matching kind alone
				// never yields a result.
				if (centre == null) continue;
				// Only x and z count, so height differences between the origin and the centre are
				// ignored.
				double ddx = centre.m_123341_() - origin.m_123341_();
				double ddz = centre.m_123343_() - origin.m_123343_();
				double distSqr = ddx * ddx + ddz * ddz;
				// Strict less-than keeps the first centre found on a tie, scanning dx and then dz
				// from the negative corner.
				if (distSqr < bestDistSqr) {
					bestDistSqr = distSqr;
					best = centre;
				}
			}
		}
		// Null when no cell passes the kind, filter and centre checks.
		return best;
	}

	@FunctionalInterface
	interface CellFilter {
		boolean test(long cellX, long cellZ);
	}
}
