/*
 * Builds a grid of test Mages, one for each spell key, in the direction the player faces, after
 * first laying a stone floor and clearing headroom so the layout does not depend on the terrain.
 * Each Mage is placed on the grid by its index in MageSpellPool.ALL_KEYS, named after its key,
 * marked as a test dummy and given a floor button two blocks in front of it. The clear subcommand
 * finds Mages by that dummy flag, so naturally spawned Mages nearby are never removed.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.entity.MageSpellPool;
import com.allenia.goldswands.entity.ModEntities;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;

/** /magelineup [clear]. Spawns one test Mage per MageSpellPool key in rows in front of the
 *  player, each facing back toward the player with a floor button behind it.
 *  /magelineup clear removes the test Mages around the player. */
public class MageLineupCommand {

    private static final int PER_ROW = 16;
    private static final int COLUMN_SPACING = 3;   // room between adjacent Mages in a row
    private static final int ROW_SPACING = 6;      // depth: Mage here, button at +2, open air between this row and the next
    private static final int FIRST_ROW_DISTANCE = 4;   // first Mage sits this many blocks in front of where /magelineup ran
    private static final int BUTTON_OFFSET = 2;    // button sits this many blocks behind its Mage, toward the command-runner
    private static final int HEADROOM = 4;         // blocks of air cleared above the floor
    private static final double CLEAR_RADIUS = 256.0;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("magelineup")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> build(ctx.getSource()))
                .then(Commands.literal("clear").executes(ctx -> clear(ctx.getSource()))));
    }

    private static int build(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.serverLevel();
        Direction forward = player.getDirection();
        Direction right = forward.getClockWise();
        BlockPos origin = player.blockPosition();

        List<String> keys = MageSpellPool.ALL_KEYS;
        // Ceiling division. For example, 40 keys give (40 + 15) / 16 = 3 rows; for those 3 rows,
        // depth is 4 + 2 * 6 + 1 = 17 and width is 15 * 3 = 45.
        int rows = (keys.size() + PER_ROW - 1) / PER_ROW;
        int depth = FIRST_ROW_DISTANCE + (rows - 1) * ROW_SPACING + 1;   // up to one block past the last row
        int width = (PER_ROW - 1) * COLUMN_SPACING;

        // stone floor with cleared air above it across the whole lineup area
        for (int f = 1; f <= depth; f++) {
            // The floor runs from r = -1 to width + 1, leaving a one-block margin on each side of
            // the outermost columns.
            for (int r = -1; r <= width + 1; r++) {
                BlockPos column = origin.relative(forward, f).relative(right, r);
                // The floor sits one block below the player's foot level, and air fills four
                // blocks from foot level up. UPDATE_CLIENTS sends the blocks to clients without
                // the neighbour updates that UPDATE_ALL would cause.
                level.setBlock(column.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
                for (int y = 0; y < HEADROOM; y++) {
                    level.setBlock(column.above(y), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }

        // Each Mage is turned to face back toward the player.
        float yaw = forward.getOpposite().toYRot();
        BlockState button = Blocks.STONE_BUTTON.defaultBlockState()
                .setValue(ButtonBlock.FACE, AttachFace.FLOOR)
                .setValue(ButtonBlock.FACING, forward);
        int spawned = 0;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            int row = i / PER_ROW;
            int col = i % PER_ROW;
            // For example, index 17 gives row 1 and column 1, which puts the Mage 10 blocks
            // forward and 3 blocks to the right of the origin.
            BlockPos magePos = origin.relative(forward, FIRST_ROW_DISTANCE + row * ROW_SPACING).relative(right, col * COLUMN_SPACING);

            MageEntity mage = ModEntities.MAGE.get().create(level);
            // A Mage that fails to be created is skipped without placing its button, so the count
            // covers only the Mages actually placed.
            if (mage == null) continue;
            mage.moveTo(magePos.getX() + 0.5, magePos.getY(), magePos.getZ() + 0.5, yaw, 0.0F);
            mage.setYHeadRot(yaw);
            mage.setYBodyRot(yaw);
            mage.setSpellKey(key);
            mage.finalizeSpawn(level, level.getCurrentDifficultyAt(magePos), MobSpawnType.COMMAND, null, null);
            // makeTestDummy runs after finalizeSpawn, and clear depends on this dummy flag to find
            // the Mage later.
            mage.makeTestDummy();
            mage.setCustomName(MageSpellPool.displayNameOf(key));
            mage.setCustomNameVisible(true);
            level.addFreshEntity(mage);

            // button sits behind its Mage, toward where the command was run
            level.setBlock(magePos.relative(forward.getOpposite(), BUTTON_OFFSET), button, Block.UPDATE_ALL);
            spawned++;
        }
        // This effectively final copy is needed because the message lambda cannot capture the
        // changing counter.
        int count = spawned;
        source.sendSuccess(() -> Component.literal("Built a lineup of " + count + " test Mages. Press a Mage's button to make it cast once at you. /magelineup clear removes them."), false);
        return count;
    }

    private static int clear(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The search box extends 256 blocks in every direction, vertically too, from the player's
        // bounding box; dummies outside it remain.
        List<MageEntity> mages = player.serverLevel().getEntitiesOfClass(MageEntity.class, player.getBoundingBox().inflate(CLEAR_RADIUS), MageEntity::isTestDummy);
        mages.forEach(Entity::discard);
        int count = mages.size();
        source.sendSuccess(() -> Component.literal("Removed " + count + " test Mages."), false);
        return count;
    }
}
