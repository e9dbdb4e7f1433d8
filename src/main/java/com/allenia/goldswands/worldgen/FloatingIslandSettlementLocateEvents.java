/*
 * Intercepts /locate structure for the hermit house and sky village IDs and answers it from the
 * island cell layout. onCommand matches the typed text, cancels the normal command and replies
 * with a clickable position and distance from findNearest. The public nearest helpers use the same
 * findNearest. findNearest returns null in levels that fail generatesIn, and otherwise hands the
 * search to FloatingIslandLocateEvents with a settlement filter tied to the world seed.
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

/**
 * Answers {@code /locate structure} for the floating-island settlements by searching
 * the island cells instead of running the vanilla structure lookup.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class FloatingIslandSettlementLocateEvents {
    public static final String HERMIT_HOUSE_ID = "goldswands:hermit_house";
    public static final String SKY_VILLAGE_ID = "goldswands:sky_village";

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Matches on the raw typed text, trimmed and lowercased, so the ID is found in any letter
        // case and anywhere after the prefix.
        String input = event.getParseResults().getReader().getString().trim().toLowerCase();
        if (!input.startsWith("locate structure")) {
            return;
        }
        final int wantedKind;
        final String structureId;
        // Kind 2 equals REGION_HAVEN and 3 equals REGION_ISLES in FloatingIslandRegions; if both
        // IDs appear, the hermit house wins.
        if (input.contains(HERMIT_HOUSE_ID)) {
            wantedKind = 2;
            structureId = HERMIT_HOUSE_ID;
        } else if (input.contains(SKY_VILLAGE_ID)) {
            wantedKind = 3;
            structureId = SKY_VILLAGE_ID;
        } else {
            return;
        }
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // A source below the locate command's permission level is left to normal handling.
        if (!source.m_6761_(2)) {
            return;
        }

        // Cancels before any reply, so the normal structure lookup never runs, even when nothing
        // is found.
        event.setCanceled(true);
        ServerLevel level = source.m_81372_();
        // Uses the same level test as generatesIn; any other level reports not found without
        // searching.
        if (level.m_46472_() != Level.f_46428_) {
            source.m_81352_(Component.m_237110_("commands.locate.structure.not_found", structureId));
            return;
        }
        BlockPos origin = BlockPos.m_274446_(source.m_81371_());
        BlockPos nearest = findNearest(level, origin, wantedKind);
        if (nearest == null) {
            source.m_81352_(Component.m_237110_("commands.locate.structure.not_found", structureId));
            return;
        }
        // Truncates the distance to whole blocks.
        int distance = (int) Math.sqrt(origin.m_123331_(nearest));
        // Clicking the green coordinates only suggests a /tp to the found position; it doesn't run
        // it.
        Component posText = ComponentUtils.m_130748_(
            Component.m_237110_("chat.coordinates", nearest.m_123341_(), nearest.m_123342_(), nearest.m_123343_())
        ).m_130938_(style -> style.m_131140_(ChatFormatting.GREEN)
            .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                "/tp @s " + nearest.m_123341_() + " " + nearest.m_123342_() + " " + nearest.m_123343_()))
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237115_("chat.coordinates.tooltip"))));
        source.m_288197_(() -> Component.m_237110_("commands.locate.structure.success", structureId, posText, distance), false);
    }

    @Nullable
    public static BlockPos nearestHermitHouse(ServerLevel level, BlockPos origin) {
        return findNearest(level, origin, 2);
    }

    @Nullable
    public static BlockPos nearestSkyVillage(ServerLevel level, BlockPos origin) {
        return findNearest(level, origin, 3);
    }

    public static boolean generatesIn(ServerLevel level) {
        return level.m_46472_() == Level.f_46428_;
    }

    @Nullable
    public static BlockPos findNearest(ServerLevel level, BlockPos origin, int wantedKind) {
        if (!generatesIn(level)) {
            return null;
        }
        long worldSeed = level.m_7328_();
        // The filter is called with cell coordinates and asks FloatingIslandSettlements whether
        // that cell rolls a settlement for this world's seed.
        return FloatingIslandLocateEvents.findNearestIsland(level, origin, wantedKind,
            (cellX, cellZ) -> FloatingIslandSettlements.rollsSettlement(worldSeed, cellX, cellZ));
    }
}
