/*
 * Lets sources that pass the CHEAT check place a structure template into the current level at a
 * chosen spot and rotation. register builds /placestructure <structure> [pos] [rotation], and
 * every form ends in place. Tab completion for the structure offers only goldswands ids. place
 * looks up the id and either reports an error or places the template and reports the position and
 * size.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class PlaceStructureCommand {
    private PlaceStructureCommand() {
    }

    /**
     * Rebuilt on each suggestion request from the level's current listing, keeping only ids whose
     * m_135827_ is "goldswands". Other ids typed by hand still reach place, because this only
     * affects suggestions.
     */
    private static final SuggestionProvider<CommandSourceStack> STRUCTURE_SUGGESTIONS = (ctx, builder) -> {
        List<String> ours = new ArrayList<>();
        for (ResourceLocation id : ctx.getSource().m_81372_().m_215082_().m_230355_().toList()) {
            if ("goldswands".equals(id.m_135827_())) {
                ours.add(id.toString());
            }
        }
        return SharedSuggestionProvider.m_82970_(ours, builder);
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Shorter forms fill in defaults. Without pos, the position comes from the source's
        // m_81371_ through BlockPos.m_274446_, and without rotation, Rotation.NONE is used. The
        // rotation is parsed as a ResourceLocation argument, and its m_135815_ text goes to
        // rotationOf. The four suggested spellings are only hints.
        dispatcher.register(Commands.m_82127_("placestructure")
                .requires(src -> src.m_6761_(ModCommandPermissions.CHEAT))
                .then(Commands.m_82129_("structure", ResourceLocationArgument.m_106984_())
                        .suggests(STRUCTURE_SUGGESTIONS)
                        .executes(ctx -> place(ctx.getSource(),
                                ResourceLocationArgument.m_107011_(ctx, "structure"),
                                BlockPos.m_274446_(ctx.getSource().m_81371_()),
                                Rotation.NONE))
                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes(ctx -> place(ctx.getSource(),
                                        ResourceLocationArgument.m_107011_(ctx, "structure"),
                                        BlockPosArgument.m_118242_(ctx, "pos"),
                                        Rotation.NONE))
                                .then(Commands.m_82129_("rotation", ResourceLocationArgument.m_106984_())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.m_82967_(
                                                new String[]{"none", "clockwise_90", "180", "counterclockwise_90"}, builder))
                                        .executes(ctx -> place(ctx.getSource(),
                                                ResourceLocationArgument.m_107011_(ctx, "structure"),
                                                BlockPosArgument.m_118242_(ctx, "pos"),
                                                rotationOf(ResourceLocationArgument.m_107011_(ctx, "rotation").m_135815_())))))));
    }

    /**
     * Maps the suggested spellings to Rotation values. "none" and any unrecognised text fall
     * through to Rotation.NONE instead of failing, so "clockwise90" places the structure
     * unrotated.
     */
    private static Rotation rotationOf(String name) {
        return switch (name) {
            case "clockwise_90" -> Rotation.CLOCKWISE_90;
            case "180" -> Rotation.CLOCKWISE_180;
            case "counterclockwise_90" -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    private static int place(CommandSourceStack source, ResourceLocation id, BlockPos pos, Rotation rotation) {
        ServerLevel level = source.m_81372_();
        Optional<StructureTemplate> found = level.m_215082_().m_230407_(id);
        // A missing template ends the command with an error message and a result of 0, and nothing
        // is placed.
        if (found.isEmpty()) {
            source.m_81352_(Component.m_237113_("No structure template named " + id));
            return 0;
        }
        StructureTemplate template = found.get();
        // Only the rotation varies per call, and mirroring is always NONE.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74379_(rotation)
                .m_74377_(Mirror.NONE)
                .m_74392_(false);
        template.m_230328_(level, pos, pos, settings, level.m_213780_(), 2);

        // The size shown comes from m_163808_ called with the same rotation used for placement,
        // and 1 is returned as the success result.
        source.m_288197_(() -> Component.m_237113_("Placed " + id + " at "
                + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()
                + " (size " + template.m_163808_(rotation).m_123344_() + ")"), true);
        return 1;
    }
}
