/*
 * Opens a fresh world and checks the overworld's biome source before searching. It then walks a
 * line of probe points until one lies in the Dracosian forest, puts the player there and blows the
 * horn, checking both the held stack and the summon scheduler right after use.
 */
package com.allenia.goldswands.worldgen;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.entity.DracosisSummonScheduler;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biomes;
import org.junit.jupiter.api.Test;

/** The overworld holds forest as well as plains, the biome mixins turn forest in a Dracosian cell into the Dracosian forest, and the Horn of Summons blown there schedules Dracosis. */
class DracosianForestBiomeTest {

    @Test
    void hornInTheDracosianForestSummons() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-dracosian").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            assertTrue(level.m_204166_(BlockPos.f_121853_).m_203565_(Biomes.f_48202_));
            assertTrue(level.m_6018_().m_7726_().m_8481_().m_62218_().m_207840_().stream()
                    .anyMatch(b -> b.m_203565_(ModBiomes.DRACOSIAN_FOREST)));

            BlockPos spot = null;
            // Probes x 384 at z and -z for z = 0, 256, … 65280: that is 256 rows and 512 probes,
            // with z 0 tried twice, and the first match in that order ends the loop.
            for (int z = 0; spot == null && z < 65536; z += 256) {
                for (BlockPos p : new BlockPos[] {new BlockPos(384, 64, z), new BlockPos(384, 64, -z)})
                    if (spot == null && level.m_204166_(p).m_203565_(ModBiomes.DRACOSIAN_FOREST)) spot = p;
            }
            assertNotNull(spot);
            game.player.m_6021_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5);
            game.play("give goldswands:horn_of_summons");
            game.play("use");
            assertTrue(game.player.m_21205_().m_41619_());
            // hasPending is read right after use, with no tick command sent in between, so the
            // summon must already be scheduled by the use itself.
            assertTrue(DracosisSummonScheduler.hasPending());
        } finally {
            game.close();
        }
    }
}
