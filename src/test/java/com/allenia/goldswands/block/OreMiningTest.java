/*
 * Checks that the two ores drop their loot only to a pickaxe. Each case places a fresh ore at its
 * own spot on row z=6 and breaks it through dropsOf with whichever hotbar slot is selected. The
 * axe is given first and the pickaxe second, so the slots the test selects rely on that order.
 * Slot 8 is left empty to stand for the bare hand.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Mined ores drop by their loot tables, and only to the right tool: a pickaxe (mineable/pickaxe), not a hand or an axe. */
class OreMiningTest {

    @Test
    void aPickaxeMinesTheOresAndAHandOrAxeGetsNothing() throws Exception {
        // Each test opens its own game in a new temporary directory, so no world state carries
        // over, and the finally block closes it even when an assertion fails.
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-ore-mining").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            game.play("give goldswands:copper_axe");
            game.play("give goldswands:manaite_pickaxe");
            game.play("slot 8");
            // Slot 8 was never filled, so this break is bare-handed. Because dropsOf still
            // requires the block to be gone, an empty list means it broke without loot.
            assertTrue(dropsOf(game, level, ModBlocks.DRACOSITE_ORE.get(), new BlockPos(6, 1, 6)).isEmpty());
            game.play("slot 0");
            // Slot 0 holds the copper axe, which was given first.
            assertTrue(dropsOf(game, level, ModBlocks.MANAITE_ORE.get(), new BlockPos(10, 1, 6)).isEmpty());
            game.play("slot 1");
            // The cases sit four blocks apart (x = 6, 10, 14, 18) and dropsOf looks only in a
            // small box around its own position, so one case's drops never count in another's.
            List<ItemStack> raw = dropsOf(game, level, ModBlocks.DRACOSITE_ORE.get(), new BlockPos(14, 1, 6));
            assertEquals(1, raw.size());
            // Dracosite yields exactly one raw dracosite, while the manaite case below yields its
            // own ore block item: the two loot tables drop different things.
            assertTrue(raw.get(0).m_150930_(ModItems.RAW_DRACOSITE.get()) && raw.get(0).m_41613_() == 1);
            List<ItemStack> ore = dropsOf(game, level, ModBlocks.MANAITE_ORE.get(), new BlockPos(18, 1, 6));
            assertEquals(1, ore.size());
            assertTrue(ore.get(0).m_150930_(ModBlocks.MANAITE_ORE_ITEM.get()) && ore.get(0).m_41613_() == 1);
        } finally {
            game.close();
        }
    }

    /** Places the block, breaks it with the held item (the start's break word) and returns the stacks dropped there. */
    private static List<ItemStack> dropsOf(LocalGame game, ServerLevel level, Block block, BlockPos pos) {
        // The block is set straight into the level, so no placement item is needed; the break word
        // then mines it with whatever is held.
        level.m_7731_(pos, block.m_49966_(), 3);
        game.play("break " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
        // The block must be gone in every case, so an empty drop list means the wrong tool broke
        // it without loot, not that it failed to break.
        assertTrue(level.m_8055_(pos).m_60795_());
        return level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1.5)).stream().map(ItemEntity::m_32055_).toList();
    }
}
