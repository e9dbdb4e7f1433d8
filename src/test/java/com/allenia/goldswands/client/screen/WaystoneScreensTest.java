/*
 * Places waystones and drives their naming and destination screens with raw clicks and typed
 * characters. The first test names one waystone Home, places a second 30 blocks away, filters the
 * destination list and picks Home. The second test places the same pair, then moves the player 500
 * blocks away before the click and expects the screen to close with the player left where they
 * are.
 */
package com.allenia.goldswands.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.waystone.WaystoneSavedData;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/**
 * Placing a waystone opens its naming screen, whose Save names it on the server. Using another
 * waystone opens the destination screen: the search box filters the list by name, and clicking
 * a destination takes the player there, unless the player has since been moved far from the waystone.
 */
class WaystoneScreensTest {

    @Test
    void placedWaystoneIsNamedAndChosenAsADestination() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-waystone-screens").toFile());
        try {
            ServerPlayer player = game.player;
            Minecraft mc = game.minecraft;
            game.play("give goldswands:waystone 2");
            game.play("useon 0 64 0");
            Screen edit = assertInstanceOf(EditWaystoneScreen.class, mc.f_91080_);
            game.play("type");
            // The type command with no text must leave the screen's first widget, the name box,
            // empty before "Home" is typed.
            assertEquals("", ((net.minecraft.client.gui.components.EditBox) edit.m_6702_().get(0)).m_94155_());
            type(edit, "Home");
            // Save is taken to sit 15 pixels below the screen's centre.
            click(mc, edit.f_96543_ / 2, edit.f_96544_ / 2 + 15);
            game.tick(1);
            assertNull(mc.f_91080_);
            assertEquals(List.of("Home"), WaystoneSavedData.get(game.server).all().stream().map(WaystoneSavedData.Waypoint::name).toList());

            // The player stands near z 30 so that the second waystone is placed close to them.
            player.m_6021_(0.5, 64, 30.5);
            game.play("useon 0 64 30");
            // Escape (256) dismisses the second naming screen, so this waystone keeps no chosen
            // name.
            assertInstanceOf(EditWaystoneScreen.class, mc.f_91080_).m_7933_(256, 0, 0);
            assertNull(mc.f_91080_);
            // With the inventory emptied, the next useon at the same spot opens the destination
            // screen instead of the naming one.
            player.m_150109_().m_6211_();
            game.tick(1);
            game.play("useon 0 64 30");
            Screen destinations = assertInstanceOf(WaystoneDestinationsScreen.class, mc.f_91080_);
            // "zz" matches no name, so the click at the first row's height, y 70, hits nothing and
            // the screen stays open.
            type(destinations, "zz");
            click(mc, destinations.f_96543_ / 2, 70);
            assertTrue(mc.f_91080_ == destinations);
            // Two Backspaces clear "zz"; upper-case "HO" must still match Home.
            destinations.m_7933_(259, 0, 0);
            destinations.m_7933_(259, 0, 0);
            type(destinations, "HO");
            click(mc, destinations.f_96543_ / 2, 70);
            game.tick(1);
            assertNull(mc.f_91080_);
            // Arrival counts if it is within 2.5 blocks of the first waystone's centre at 0.5,
            // 0.5, and the failure message prints the actual x and z.
            assertTrue(Math.abs(player.m_20185_() - 0.5) <= 2.5 && Math.abs(player.m_20189_() - 0.5) <= 2.5,
                    player.m_20185_() + " " + player.m_20189_());
        } finally {
            game.close();
        }
    }

    @Test
    void destinationChosenAfterBeingMovedFarFromTheWaystoneIsNotTaken() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-waystone-far").toFile());
        try {
            ServerPlayer player = game.player;
            Minecraft mc = game.minecraft;
            game.play("give goldswands:waystone 2");
            game.play("useon 0 64 0");
            assertInstanceOf(EditWaystoneScreen.class, mc.f_91080_).m_7933_(256, 0, 0);
            player.m_6021_(0.5, 64, 30.5);
            game.play("useon 0 64 30");
            assertInstanceOf(EditWaystoneScreen.class, mc.f_91080_).m_7933_(256, 0, 0);
            player.m_150109_().m_6211_();
            game.tick(1);
            game.play("useon 0 64 30");
            Screen destinations = assertInstanceOf(WaystoneDestinationsScreen.class, mc.f_91080_);
            // The player is moved after the screen opened but before the click.
            player.m_6021_(500.5, 64, 500.5);
            click(mc, destinations.f_96543_ / 2, 70);
            game.tick(1);
            assertNull(mc.f_91080_);
            // The screen closes yet the player stays at 500.5, so the distance is checked when the
            // choice arrives.
            assertEquals(500.5, player.m_20185_(), 1.0E-6);
            assertEquals(500.5, player.m_20189_(), 1.0E-6);
        } finally {
            game.close();
        }
    }

    private static void click(Minecraft mc, double x, double y) {
        mc.f_91067_.m_91561_(0L, x, y);
        mc.f_91067_.m_91530_(0L, 0, 1, 0);
        mc.f_91067_.m_91530_(0L, 0, 0, 0);
    }

    private static void type(Screen screen, String text) {
        for (char c : text.toCharArray()) screen.m_5534_(c, 0);
    }
}
