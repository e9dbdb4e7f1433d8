/*
 * Two tests drive a fresh game through chat commands and key actions. The first raises the max
 * pool to 40, spends 25 and sets the royal jelly flag, then kills the player and respawns. It
 * expects a new player object with a full 40-point pool and the flag kept. The second shows that
 * creative mode makes a 500-point check pass on a 10-point pool, and survival makes it fail again.
 */
package com.allenia.goldswands.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The player's life through the game's commands: /kill and the Respawn button run the mod's clone handler; /gamemode creative lets any spell's cost pass. */
class ManaLifeCommandsTest {

    @Test
    void killAndRespawnCarryTheManaPool() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-respawn").toFile());
        try {
            game.play("/setmana 40");
            // Spending 25 leaves 15, so the later value of 40 shows a refill to max rather than a
            // copy of 15.
            ManaEvents.useMana(game.player, 25);
            game.player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> cap.setConsumedRoyalJelly(true));
            // A respawn request while alive is refused with a "not dead" reply, so the later
            // respawn is known to act only after death.
            assertTrue(GameChat.say(game, "respawn").contains("not dead"));

            // The old player object is kept because game.player is replaced on respawn, as
            // assertNotSame confirms.
            ServerPlayer dead = game.player;
            assertTrue(GameChat.say(game, "/kill").contains("Killed Player"));
            assertTrue(dead.m_21224_());
            game.play("respawn");
            ServerPlayer player = game.player;
            assertNotSame(dead, player);
            assertTrue(player.m_6084_());
            assertEquals(40, ManaEvents.getMaxMana(player));
            assertEquals(40, ManaEvents.getMana(player));
            assertTrue(player.getCapability(ManaCapabilityProvider.MANA).map(IManaCapability::hasConsumedRoyalJelly).orElse(false));
        } finally {
            game.close();
        }
    }

    @Test
    void creativeModeCastsForFree() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-gamemode").toFile());
        try {
            game.play("/setmana 10");
            // 500 is above the 10-point pool, so in survival the check fails.
            assertFalse(ManaEvents.hasMana(game.player, 500));
            assertTrue(GameChat.say(game, "/gamemode creative").contains("Set own game mode to Creative Mode"));
            // The switch is checked on the server player and on the client's player object too.
            assertTrue(game.player.m_150110_().f_35937_);
            assertTrue(game.minecraft.f_91074_.m_7500_());
            assertTrue(ManaEvents.hasMana(game.player, 500));
            game.play("/gamemode survival");
            // Back in survival the same check fails again, so the free pass follows the current
            // mode.
            assertFalse(ManaEvents.hasMana(game.player, 500));
        } finally {
            game.close();
        }
    }
}
