/*
 * Checks that a piglin spawned four blocks from a goldless player stays neutral while the Holiday
 * season is on and turns on that player once the season is switched off. The test drives a
 * LocalGame through command strings and explicit ticks. It closes the game in finally, so the
 * temporary world is released even when an assertion fails.
 */
package com.allenia.goldswands.season;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.piglin.Piglin;
import org.junit.jupiter.api.Test;

/** During the Holiday season piglins leave a player without gold alone; once it ends they turn on them. */
class PiglinHolidayTest {

    @Test
    void holidayKeepsPiglinsNeutral() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-piglin").toFile());
        try {
            ServerPlayer player = game.player;
            Piglin piglin = EntityType.f_20511_.m_20615_(player.m_9236_());
            piglin.m_6034_(player.m_20185_() + 4.0, player.m_20186_(), player.m_20189_());
            player.m_9236_().m_7967_(piglin);

            // Each season switch is followed by five ticks before the check, so the piglin has
            // updated several times under the new season. The same piglin serves both halves, so
            // the season alone decides the outcome.
            game.play("/season holiday");
            game.tick(5);
            assertNull(piglin.m_5448_());

            game.play("/season off");
            game.tick(5);
            assertEquals(player, piglin.m_5448_());
        } finally {
            game.close();
        }
    }
}
