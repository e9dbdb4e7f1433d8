package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.block.ModBlocks;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** /oredebug finds the six ore placements registered and in the overworld biome, and places them into the stone around the player; in the End it names the main island's biome and, in the outer End, the mod's. */
class OreDebugCommandTest {

    @Test
    void oresAreRegisteredWiredAndPlaced() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-oredebug").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos feet = game.player.m_20183_();
            // Solid stone around (and at) the player's feet: the first vein starts on a target block.
            for (BlockPos p : BlockPos.m_121940_(feet.m_7918_(-3, -3, -3), feet.m_7918_(3, 3, 3)))
                level.m_7731_(p, Blocks.f_50069_.m_49966_(), 3);

            String out = say(game, "/oredebug");
            assertTrue(out.contains("Biome: minecraft:plains"), out);
            for (String ore : new String[] {"Dracosite Ore", "Manaite Ore (middle)", "Manaite Ore (small)",
                    "Manaite Ore (upper)", "Fossil Block (upper)", "Fossil Block (lower)"})
                assertTrue(out.contains(ore + ": biome-wired=YES"), out);
            assertTrue(out.contains("forced-place=placed a block nearby"), out);

            int ores = 0;
            for (BlockPos p : BlockPos.m_121940_(feet.m_7918_(-12, -12, -12), feet.m_7918_(12, 12, 12))) {
                BlockState s = level.m_8055_(p);
                if (s.m_60713_(ModBlocks.MANAITE_ORE.get()) || s.m_60713_(ModBlocks.DRACOSITE_ORE.get()) || s.m_60713_(ModBlocks.FOSSIL_BLOCK.get())) ores++;
            }
            assertTrue(ores > 0, "no ore placed");
        } finally {
            game.close();
        }
    }

    @Test
    void outerEndNamesTheModsBiomes() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-oredebug-end").toFile());
        try {
            say(game, "/execute in minecraft:the_end run tp 0 70 0");
            assertTrue(say(game, "/oredebug").contains("Biome: minecraft:the_end"));
            say(game, "/tp 0 70 3000");
            String out = say(game, "/oredebug");
            assertTrue(out.contains("Biome: goldswands:purpur_ruins"), out);
        } finally {
            game.close();
        }
    }
}
