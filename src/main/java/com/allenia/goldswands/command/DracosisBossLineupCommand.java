/*
 * Provides the operator /dracosis tools for testing the Dracosis boss near the player running
 * them. The bare command builds a stone stage with one button and sign per animation name and
 * spawns a Dracosis that is given those button positions. selfadapt spawns two Dracosis that are
 * linked as each other's sparring partner. clear removes lineup and sparring copies within range.
 * call and teleport act on the nearest Dracosis through nearest(), which has already reported the
 * failure when it returns null. Stage layout is measured from the player's block along the
 * direction they face and to its right.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.allenia.goldswands.entity.DracosisBossEntity;
import com.allenia.goldswands.entity.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DracosisBossLineupCommand {

    /**
     * These are block offsets along the facing direction from the player to the button row and to
     * the king, and between buttons along the row.
     */
    private static final int BUTTON_ROW_DISTANCE = 3;
    private static final int KING_DISTANCE = 9;
    private static final int BUTTON_SPACING = 2;

    /**
     * Blocks of air cleared above the platform floor, and the most characters
     * written on one sign line.
     */
    private static final int HEADROOM = 5;
    private static final int SIGN_LINE_CHARS = 15;

    /** Lineup and sparring copies within this range of the player are removed. */
    private static final double CLEAR_RADIUS = 256.0;

    /** How far in front of the player the sparring pair is centred, and how far to each side each one stands. */
    private static final int SPAR_DISTANCE = 16;
    private static final int SPAR_GAP = 12;

    /**
     * Every subcommand needs m_6761_(2). The memory branch comes from DracosisMemoryCommand.node()
     * and is attached under the same root.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("dracosis")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> build(ctx.getSource()))
                .then(Commands.m_82127_("clear").executes(ctx -> clear(ctx.getSource())))
                .then(Commands.m_82127_("call").executes(ctx -> call(ctx.getSource())))
                .then(Commands.m_82127_("selfadapt").executes(ctx -> selfAdapt(ctx.getSource())))
                .then(DracosisMemoryCommand.node())
                .then(Commands.m_82127_("teleport")
                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                .executes(ctx -> teleport(
                                        ctx.getSource(), Vec3Argument.m_120844_(ctx, "pos"))))));
    }

    /**
     * The nearest Dracosis within 256 blocks on each axis; reports a failure when
     * there is none.
     */
    private static DracosisBossEntity nearest(CommandSourceStack source) {
        // The box is centred on the source position and is 512 blocks wide on each axis, which
        // gives the 256-block reach. The filter accepts every Dracosis, including lineup and
        // sparring copies.
        List<DracosisBossEntity> kings = source.m_81372_().m_6443_(
                DracosisBossEntity.class,
                AABB.m_165882_(source.m_81371_(), 512.0, 512.0, 512.0),
                king -> true);
        // Of all matches, the one closest to the source position wins. An empty list gives null.
        DracosisBossEntity king = kings.stream()
                .min(Comparator.comparingDouble(k -> k.m_20238_(source.m_81371_())))
                .orElse(null);
        // The error is reported here, so callers only need to return 0 on null.
        if (king == null) {
            source.m_81352_(Component.m_237113_("No Dracosis nearby."));
        }
        return king;
    }

    /**
     * Makes the nearest Dracosis blow its horn.
     */
    private static int call(CommandSourceStack source) {
        DracosisBossEntity king = nearest(source);
        if (king == null) {
            return 0;
        }
        // forceCall decides whether the call can happen. When it returns false the command fails,
        // and the listed reasons are only text in the message.
        if (!king.forceCall()) {
            source.m_81352_(Component.m_237113_(
                    "Dracosis can't call right now (Peaceful, teleporting or already calling)."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Dracosis blows the horn."), false);
        return 1;
    }

    private static int teleport(CommandSourceStack source, Vec3 target) {
        DracosisBossEntity king = nearest(source);
        if (king == null) {
            return 0;
        }
        // startTeleport takes the exact position parsed from the argument, and a false result
        // fails the command.
        if (!king.startTeleport(target)) {
            source.m_81352_(Component.m_237113_(
                    "Dracosis can't teleport right now (already teleporting or Peaceful)."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Dracosis is teleporting."), false);
        return 1;
    }

    private static int build(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ServerLevel level = player.m_284548_();
        Direction forward = player.m_6350_();
        Direction right = forward.m_122427_();
        BlockPos origin = player.m_20183_();

        // The labels are copied into a new list, and their order sets each button's place from
        // left to right.
        List<String> labels = new ArrayList<>(DracosisBossEntity.animationNames());
        // half is the offset from the centre to the outermost button. For example, 5 labels give
        // (4 × 2) / 2 = 4, so buttons sit at −4, −2, 0, 2 and 4 along the right direction.
        int half = (labels.size() - 1) * BUTTON_SPACING / 2;

        // Stone floor with cleared air above it, from just before the button row
        // to behind the king.
        for (int f = BUTTON_ROW_DISTANCE - 1;
             f <= KING_DISTANCE + BUTTON_SPACING; f++) {
            // The floor runs two blocks wider than the outermost buttons on each side. With 5
            // labels that is columns −6 to 6, and rows 2 to 11 run forward.
            for (int r = -half - BUTTON_SPACING; r <= half + BUTTON_SPACING; r++) {
                BlockPos column = origin.m_5484_(forward, f).m_5484_(right, r);
                // Stone goes one block below each column, at the player's foot level, and the air
                // above starts at foot level.
                level.m_7731_(column.m_7495_(), Blocks.f_50069_.m_49966_(), 2);
                for (int y = 0; y < HEADROOM; y++) {
                    level.m_7731_(column.m_6630_(y), Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }

        BlockState button = Blocks.f_50124_.m_49966_()
                .m_61124_(ButtonBlock.f_53179_, AttachFace.FLOOR)
                .m_61124_(ButtonBlock.f_54117_, forward);
        // The sign is rotated half a turn from the facing direction, so its front faces back
        // toward the player.
        BlockState sign = Blocks.f_50095_.m_49966_()
                .m_61124_(StandingSignBlock.f_56987_, RotationSegment.m_246374_(forward.m_122435_() + 180.0F));

        List<BlockPos> buttons = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            BlockPos buttonPos = origin.m_5484_(forward, BUTTON_ROW_DISTANCE).m_5484_(right, i * BUTTON_SPACING - half);
            level.m_7731_(buttonPos, button, 3);
            buttons.add(buttonPos);

            // Each sign stands one block farther forward than its button.
            BlockPos signPos = buttonPos.m_121945_(forward);
            level.m_7731_(signPos, sign, 3);
            if (level.m_7702_(signPos) instanceof SignBlockEntity signEntity) {
                SignText text = new SignText();
                List<String> lines = wrap(labels.get(i));
                // Only the first four wrapped lines are written. Any further words of a long label
                // are dropped.
                for (int line = 0; line < Math.min(4, lines.size()); line++) {
                    text = text.m_276913_(line, Component.m_237113_(lines.get(line)));
                }
                signEntity.m_276956_(text, true);
                signEntity.m_277031_(true);
                // After the text is set, the entity is marked changed and a block update with the
                // unchanged state is sent, so the new text is stored and sent out.
                signEntity.m_6596_();
                level.m_7260_(signPos, sign, sign, 3);
            }
        }

        // The king stands on the same Y as the player, centred in its block.
        BlockPos kingPos = origin.m_5484_(forward, KING_DISTANCE);
        DracosisBossEntity king = ModEntities.DRACOSIS_BOSS.get().m_20615_(level);
        // Blocks and signs are already placed when creation fails, so the stage stays without a
        // king.
        if (king == null) {
            source.m_81352_(Component.m_237113_("Failed to create Dracosis."));
            return 0;
        }
        // The yaw is taken from the opposite of the facing direction, so the king faces back
        // toward the player and the buttons.
        float yaw = forward.m_122424_().m_122435_();
        king.m_7678_(kingPos.m_123341_() + 0.5, kingPos.m_123342_(), kingPos.m_123343_() + 0.5, yaw, 0.0F);
        king.m_5616_(yaw);
        king.m_5618_(yaw);
        king.m_6518_(level, level.m_6436_(kingPos), MobSpawnType.COMMAND, null, null);
        king.m_21557_(true);
        king.m_20331_(true);
        king.m_21530_();
        // Button positions are handed to the king before it is added to the level at 441.
        king.setLineupButtons(buttons);
        level.m_7967_(king);

        source.m_288197_(() -> Component.m_237113_("Summoned Dracosis with " + labels.size()
                + " animation buttons. /dracosis clear removes him."), false);
        return 1;
    }

    /**
     * Two Dracosis placed on either side in front of the player, facing each
     * other and set as each other's sparring partner.
     */
    private static int selfAdapt(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        ServerLevel level = player.m_284548_();
        Direction forward = player.m_6350_();
        Direction right = forward.m_122427_();
        // Unlike the lineup, this places nothing. Each Dracosis is set on the heightmap surface of
        // its own column.
        BlockPos centre = player.m_20183_().m_5484_(forward, SPAR_DISTANCE);

        DracosisBossEntity[] pair = new DracosisBossEntity[2];
        for (int i = 0; i < 2; i++) {
            BlockPos pos = centre.m_5484_(right, i == 0 ? -SPAR_GAP : SPAR_GAP);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
            DracosisBossEntity king = ModEntities.DRACOSIS_BOSS.get().m_20615_(level);
            if (king == null) {
                source.m_81352_(Component.m_237113_("Failed to create Dracosis."));
                // No entity has been added yet at this point, so a failure on the second one
                // leaves nothing in the world.
                return 0;
            }
            // The first Dracosis, on the left, faces right and the second faces left, so they face
            // each other across 24 blocks.
            float yaw = (i == 0 ? right : right.m_122424_()).m_122435_();
            king.m_7678_(pos.m_123341_() + 0.5, y, pos.m_123343_() + 0.5, yaw, 0.0F);
            king.m_5616_(yaw);
            king.m_5618_(yaw);
            king.m_6518_(level, level.m_6436_(pos), MobSpawnType.COMMAND, null, null);
            king.m_21530_();
            pair[i] = king;
        }
        // The two are linked by UUID before either is added to the level.
        pair[0].setSparringPartner(pair[1].m_20148_());
        pair[1].setSparringPartner(pair[0].m_20148_());
        level.m_7967_(pair[0]);
        level.m_7967_(pair[1]);

        source.m_288197_(() -> Component.m_237113_(
                "Summoned two Dracosis that only fight each other. No loot. /dracosis clear removes them."),
                false);
        return 1;
    }

    private static int clear(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // The player's bounding box is grown by CLEAR_RADIUS on every side. Only copies flagged as
        // lineup or sparring are removed, and any other Dracosis is left alone.
        List<DracosisBossEntity> kings = player.m_284548_().m_6443_(
                DracosisBossEntity.class,
                player.m_20191_().m_82400_(CLEAR_RADIUS),
                king -> king.isLineupDummy() || king.isSparring());
        kings.forEach(Entity::m_146870_);
        int count = kings.size();
        source.m_288197_(() -> Component.m_237113_(
                "Removed " + count + " Dracosis lineup/self-adapt copies."), false);
        // The number removed is the result, so the command reports 0 when there was nothing to
        // clear.
        return count;
    }

    /**
     * The label is wrapped greedily by word into lines of at most SIGN_LINE_CHARS. For example,
     * "Tail Sweep Attack" gives "Tail Sweep" (10), because adding " Attack" would reach 17, and
     * then "Attack". A single word longer than the limit is never split and takes a line by
     * itself.
     */
    private static List<String> wrap(String label) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : label.split(" ")) {
            if (!line.isEmpty() && line.length() + 1 + word.length() > SIGN_LINE_CHARS) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (!line.isEmpty()) {
                line.append(' ');
            }
            line.append(word);
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }
}
