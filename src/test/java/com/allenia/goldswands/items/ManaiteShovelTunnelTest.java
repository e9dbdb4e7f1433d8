/*
 * Fills a 6 by 3 patch of dirt at y 0 and sets mana to 50. While sneaking, the player uses the
 * shovel once on the west face of the near middle block. Every block of the patch must then be
 * air, and mana must read 20.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** Sneaking, the Manaite Shovel tunnels 3x3 through a row of dirt (the game's mineable/shovel), a mana a slice. */
class ManaiteShovelTunnelTest {

    @Test
    void tunnelsThroughDirt() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-shovel-tunnel").toFile());
        try {
            game.play("give minecraft:dirt 64");
            for (int x = 2; x <= 7; x++) for (int z = -1; z <= 1; z++) game.play("useon " + x + " 0 " + z);
            game.play("give goldswands:manaite_shovel");
            game.play("slot 1");
            game.play("/setmana 50");
            game.play("sneak on");
            game.play("tick 1");
            // Hitting the west face at x 2 drives the tunnel along +x, through x 2 to 7, with z -1
            // to 1 as the 3-wide slice.
            game.play("useon 2 0 0 west");
            for (int x = 2; x <= 7; x++) for (int z = -1; z <= 1; z++)
                assertTrue(game.player.m_9236_().m_8055_(new BlockPos(x, 0, z)).m_60795_(), "dug " + x + ",0," + z);
            assertEquals(20, ManaEvents.getMana(game.player)); // 30 slices, the tunnel's full depth
        } finally {
            game.close();
        }
    }
}
