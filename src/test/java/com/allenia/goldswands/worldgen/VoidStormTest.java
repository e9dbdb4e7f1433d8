/*
 * One test walks the storm through in order. Both mod dimensions must exist, the player is made
 * survival and sent to the end level, and /voidstorm starts the storm. Five ticks near the centre
 * must then leave motion untouched, and five ticks at x 2000 must both add motion and move the
 * player.
 */
package com.allenia.goldswands.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.client.VoidStormClient;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The mod's dimensions exist; /voidstorm starts an End storm the client hears of, which pushes survival players far from the centre (their client moves them) and spares those near it. */
class VoidStormTest {

    @Test
    void stormPushesFarPlayersOnly() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-void-storm").toFile());
        try {
            assertNotNull(game.server.m_129880_(ModDimensions.SKY_REALM));
            assertNotNull(game.server.m_129880_(ModDimensions.VOID_DEADZONE));

            ServerPlayer player = game.player;
            ServerLevel end = game.server.m_129880_(Level.f_46430_);
            player.f_8941_.m_143473_(GameType.SURVIVAL);
            player.m_8999_(end, 100, 100, 0, 0, 0);
            game.play("/voidstorm");
            assertTrue(VoidStorms.active(end));
            assertTrue(VoidStormClient.end > end.m_46467_(), "the client is told when the storm ends");

            // The same Vec3.f_82478_ set here must be read back exactly after five ticks, so any
            // push at all near the centre fails; motion is not reset again before the far-out
            // check.
            player.m_20256_(Vec3.f_82478_);
            game.tick(5);
            assertEquals(Vec3.f_82478_, player.m_20184_(), "near the centre island the wind does not reach");

            player.m_6021_(2000, 100, 0);
            game.tick(5);
            Vec3 motion = player.m_20184_();
            assertTrue(Math.hypot(motion.f_82479_, motion.f_82481_) > 0.05, "far out the wind builds up speed");
            // Moving away from (2000, 0) in x–z by more than 0.2 shows the position itself
            // changed; ending at x 2000.15, z 0.15 gives about 0.212 and passes.
            assertTrue(Math.hypot(player.m_20185_() - 2000, player.m_20189_()) > 0.2, "and the player's client moves it");
        } finally {
            game.close();
        }
    }
}
