/*
 * Hatches a dragon the way a player would, by placing an egg at 3 1 0 and feeding it
 * FEEDS_TO_HATCH bonemeal, then tests its reaction to two attackers in turn. After the owner's hit
 * and 100 ticks, the dragon must have no target and the owner must still be at 20. A second
 * player, Bob, then logs in, is set to survival and hits the dragon. Within 5 ticks he must be its
 * target. The owner's check runs first, so Bob's hit lands on a dragon that has already taken the
 * owner's.
 */
package com.allenia.goldswands.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** A hatched dragon hit by its owner stays friendly (it is allied to its owner); hit by another player, it turns on that player. */
class TameDragonOwnerHitTest {

    @Test
    void ownersHitLeavesItFriendlyAStrangersHitTurnsIt() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-tame-hit").toFile());
        try {
            game.play("/gamemode survival"); // a creative player is never a target at all
            game.play("give minecraft:dragon_egg");
            game.play("useon 3 1 0");
            game.play("give goldswands:dragon_bonemeal 64");
            for (int i = 0; i < DragonHatching.FEEDS_TO_HATCH; i++) game.play("useon 3 1 0");
            List<TameDragon> dragons = game.player.m_284548_().m_45976_(TameDragon.class, game.player.m_20191_().m_82400_(8));
            assertEquals(1, dragons.size());
            TameDragon dragon = dragons.get(0);
            // Twenty ticks pass between hatching and the first hit.
            game.play("tick 20");

            game.play("attack goldswands:tame_dragon");
            assertSame(game.player, dragon.m_21188_(), "the owner's hit landed");
            game.play("tick 100");
            assertNull(dragon.m_5448_());
            assertEquals(20.0F, game.player.m_21223_());

            game.play("login Bob");
            // Bob is also put in survival, because the comment on the first gamemode command notes
            // that a creative player is never a target.
            game.play("/gamemode survival Bob");
            game.play("as Bob attack goldswands:tame_dragon");
            game.play("tick 5");
            assertSame(game.server.m_6846_().m_11255_("Bob"), dragon.m_5448_());
        } finally {
            game.close();
        }
    }
}
