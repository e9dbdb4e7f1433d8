/*
 * Summons a grown fire dragon with a fixed Owner array and Health set to 10, hands the player 3
 * raw beef and uses it on the dragon once. The assertions expect 14 health (10 plus 4), 2 beef
 * left and no mount, so a single use both heals the dragon and consumes one item.
 */
package com.allenia.goldswands.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** Raw beef, the game's meat, fed to its owner's tame dragon heals it by 4 and is used up; the owner does not mount. */
class TameDragonBeefFeedTest {

    @Test
    void rawBeefHealsTheDragon() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-dragon-beef").toFile());
        try {
            // Survival, so that the used beef is taken from the stack and the count of 2 can show
            // it.
            game.play("/gamemode survival");
            game.play("/summon goldswands:tame_dragon 0.5 1 3.5 {Kind:\"fire\",Grown:1b,Owner:[I;-1608632253,-450807400,-1786055591,-2146546415],Health:10f}");
            List<TameDragon> dragons = game.player.m_284548_().m_45976_(TameDragon.class, game.player.m_20191_().m_82400_(8));
            assertEquals(1, dragons.size());
            game.play("give minecraft:beef 3");
            game.play("useentity goldswands:tame_dragon");
            assertEquals(14.0F, dragons.get(0).m_21223_());
            assertEquals(2, game.player.m_21205_().m_41613_());
            assertNull(game.player.m_20202_());
        } finally {
            game.close();
        }
    }
}
