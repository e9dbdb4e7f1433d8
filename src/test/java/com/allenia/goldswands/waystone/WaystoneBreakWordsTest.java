/*
 * Has a second player, Bob, log in and place a waystone with useon at 4 64 4, which puts the block
 * at y 65. The game's own player then tries to break it and must get the refusal message, with the
 * block still in place. After Bob gets a copper pickaxe and breaks it, the block is gone, and the
 * item entities within two blocks must add up to exactly one waystone.
 */
package com.allenia.goldswands.waystone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.block.WaystoneBlock;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A second player places a waystone; the game's player cannot break it (BreakEvent canceled), its owner can, with a pickaxe, and gets one waystone back. */
class WaystoneBreakWordsTest {

    @Test
    void onlyThePlacerBreaksAWaystone() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-waystone-break").toFile());
        try {
            game.play("login Bob");
            game.play("as Bob give goldswands:waystone");
            game.play("as Bob useon 4 64 4");
            BlockPos at = new BlockPos(4, 65, 4);
            assertTrue(game.player.m_9236_().m_8055_(at).m_60734_() instanceof WaystoneBlock);
            // say returns the chat the command produced, so the refusal text can be checked
            // directly.
            String said = GameChat.say(game, "break 4 65 4");
            assertTrue(said.contains("Only the person who placed this waystone can break it."), said);
            assertTrue(game.player.m_9236_().m_8055_(at).m_60734_() instanceof WaystoneBlock);
            game.play("as Bob give goldswands:copper_pickaxe");
            game.play("as Bob break 4 65 4");
            assertFalse(game.player.m_9236_().m_8055_(at).m_60734_() instanceof WaystoneBlock);
            // Counts are summed over every nearby item entity holding the waystone item, so one
            // stack of two and two stacks of one would both fail the check.
            assertEquals(1, game.player.m_9236_().m_45976_(ItemEntity.class, new AABB(at).m_82400_(2.0)).stream()
                    .filter(e -> e.m_32055_().m_150930_(ModBlocks.WAYSTONE_ITEM.get())).mapToInt(e -> e.m_32055_().m_41613_()).sum());
            // This logout is inside the try, so it runs only when every assertion above has
            // passed.
            game.play("logout Bob");
        } finally {
            game.close();
        }
    }
}
