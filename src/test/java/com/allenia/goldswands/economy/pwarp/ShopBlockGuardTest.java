package com.allenia.goldswands.economy.pwarp;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A spell that changes blocks works in the overworld and is refused in the shop world. */
class ShopBlockGuardTest {

    @Test
    void weedRemovalIsRefusedInTheShopWorld() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-shop-guard").toFile());
        try {
            ServerPlayer player = game.player;
            game.play("give goldswands:wand_of_weed_removal");
            game.play("/setmana 100");
            game.tick(100); // a new wand counts as cast at tick 0
            BlockPos leaves = burnLeavesBelow(game);
            assertTrue(player.m_9236_().m_8055_(leaves).m_60795_(), "burnt in the overworld");

            say(game, "/setServerEco true");
            say(game, "/pwarpconfig shopcost 1");
            say(game, "/eco give Player 10");
            say(game, "/newWarp");
            say(game, "/newWarp confirm");
            assertEquals(ShopWorld.KEY, player.m_9236_().m_46472_());
            game.tick(120); // the wand's cooldown
            leaves = burnLeavesBelow(game);
            assertTrue(player.m_9236_().m_8055_(leaves).m_60713_(Blocks.f_50050_), "kept in the shop world");
        } finally {
            game.close();
        }
    }

    /** Puts the player above a leaf block looking straight down and uses the wand on it. */
    private static BlockPos burnLeavesBelow(LocalGame game) {
        ServerPlayer player = game.player;
        player.m_7678_(0.5, 200, 0.5, 0, 90);
        BlockPos leaves = new BlockPos(0, 199, 0);
        player.m_9236_().m_7731_(leaves, Blocks.f_50050_.m_49966_(), 3);
        game.play("use");
        return leaves;
    }
}
