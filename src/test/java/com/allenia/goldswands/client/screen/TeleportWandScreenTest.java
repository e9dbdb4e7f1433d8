/*
 * Tests the teleport wand screens from end to end with scripted commands and raw input. The first
 * test teleports to a logged-in player, closes the screen with Cancel, then uses the mechanical
 * wand's coordinate box: an incomplete entry costs no mana, and a full one moves the player for
 * 20. The second test opens the screen with the wand in slot 0, switches the hotbar to slot 1 and
 * only then picks a row, and checks that neither position nor mana moved. Finally a choice made
 * with the right wand still held does move the player.
 */
package com.allenia.goldswands.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Using a teleportation wand asks the server for destinations and opens the wand screen, which
 * lists a logged-in player to teleport to; its Cancel button closes it. The mechanical wand's
 * screen also takes typed coordinates: an incomplete entry shows an error and keeps the screen, a
 * full one teleports for 20 mana. A player, death point or waystone chosen after the wand left the
 * hand is not taken, nor a waystone chosen once another wand that has not saved it is in hand.
 */
class TeleportWandScreenTest {

    @Test
    void wandOpensTheScreenAndTheMechanicalWandTeleportsToTypedCoordinates() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-teleport-wand").toFile());
        try {
            ServerPlayer player = game.player;
            Minecraft mc = game.minecraft;
            game.play("login Bob");
            game.play("/tp Bob 40 64 40");
            game.play("give goldswands:teleportation_wand");
            game.play("use");
            game.play("button Bob");
            game.tick(1);
            // /tp to whole numbers puts Bob at block centre 40.5, and choosing his row moves the
            // player to that x.
            assertEquals(40.5, player.m_20185_(), 1.0E-9);
            game.play("use");
            game.tick(1);
            Screen screen = assertInstanceOf(TeleportWandScreen.class, mc.f_91080_);
            // Cancel is taken to be at the horizontal centre, 20 pixels above the bottom.
            click(mc, screen.f_96543_ / 2, screen.f_96544_ - 20);
            assertNull(mc.f_91080_);

            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MECHANICAL_TELEPORTATION_WAND.get()));
            game.play("/setmana 30");
            game.play("use");
            game.tick(1);
            screen = assertInstanceOf(TeleportWandScreen.class, mc.f_91080_);
            // The box is 220 wide, or the screen width less 100 when that is smaller, and the box
            // plus 54 pixels for the button are centred. A width of 480 gives boxW 220 and x0 =
            // 240 − 137 = 103, so the box is clicked at 108 and the button at 333.
            int w = screen.f_96543_, h = screen.f_96544_, boxW = Math.min(220, w - 100), x0 = w / 2 - (boxW + 54) / 2;
            click(mc, x0 + 5, h - 50);
            type(screen, "12 abc");
            // 257 is the Enter key. "12 abc" has a value that is not a number and lacks a third
            // one, so the screen stays open and mana stays at 30.
            screen.m_7933_(257, 0, 0);
            assertSame(screen, mc.f_91080_);
            assertEquals(30, ManaEvents.getMana(player));

            // Six Backspaces (259) remove the six typed characters.
            for (int i = 0; i < 6; i++) screen.m_7933_(259, 0, 0);
            type(screen, "100 70 -20");
            click(mc, x0 + boxW + 10, h - 50);
            game.tick(1);
            assertNull(mc.f_91080_);
            // Whole-number x and z land at block centres, 100 → 100.5 and -20 → -19.5, while y
            // stays 70. Mana falls from 30 to 30 − 20 = 10.
            assertEquals(100.5, player.m_20185_(), 1.0E-9);
            assertEquals(70.0, player.m_20186_(), 1.0E-9);
            assertEquals(-19.5, player.m_20189_(), 1.0E-9);
            assertEquals(10, ManaEvents.getMana(player));
        } finally {
            game.close();
        }
    }

    @Test
    void aDestinationChosenAfterTheWandLeftTheHandIsNotTaken() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-teleport-wand-hand").toFile());
        try {
            // Dying at 300 64 300 and respawning gives the Latest Death row somewhere to point.
            game.play("/tp @s 300 64 300");
            game.play("/kill @s");
            game.play("respawn");
            game.play("give goldswands:waystone 1");
            game.play("useon 2 64 0");
            game.play("close");
            game.play("give goldswands:teleportation_wand");
            // The wand is used on the waystone placed at 2 64 0, which lets this wand list it; the
            // close before this dismissed the waystone's naming screen.
            game.play("useon 2 64 0");
            game.play("login Bob");
            game.play("/tp Bob 40 64 40");
            game.play("/tp @s 100 64 100");
            game.play("/setmana 100");
            // Bob, the death point and the waystone are each tried in turn. The row is chosen only
            // after the switch to slot 1, so x must stay 100.5 and mana 100.
            for (String row : new String[] {"Bob", "Latest Death", "Untitled Waystone"}) {
                game.play("use");
                game.play("slot 1");
                game.play("button " + row);
                game.tick(1);
                assertEquals(100.5, game.player.m_20185_(), 1.0E-9, row);
                assertEquals(100, ManaEvents.getMana(game.player), row);
                game.play("slot 0");
            }
            // The test expects this fresh wand in slot 1. It was never used on the waystone, so
            // choosing that row while it is held changes nothing.
            game.play("give goldswands:teleportation_wand");
            game.play("use");
            game.play("slot 1");
            game.play("button Untitled Waystone");
            game.tick(1);
            assertEquals(100.5, game.player.m_20185_(), 1.0E-9);
            game.play("slot 0");
            game.play("use");
            game.play("button Untitled Waystone");
            game.tick(1);
            // Back on the first wand the same row works: the player lands at 2.5, and mana falls
            // by 20 to 80.
            assertEquals(2.5, game.player.m_20185_(), 1.0E-9);
            assertEquals(80, ManaEvents.getMana(game.player));
        } finally {
            game.close();
        }
    }

    private static void click(Minecraft mc, double x, double y) {
        mc.f_91067_.m_91561_(0L, x, y);
        mc.f_91067_.m_91530_(0L, 0, 1, 0);
        mc.f_91067_.m_91530_(0L, 0, 0, 0);
    }

    /**
     * Sends each character as typed input with no modifiers, the way a text field gets keyboard
     * characters.
     */
    private static void type(Screen screen, String text) {
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
    }
}
