/*
 * Opens a bound scroll's contract screen by using the held scroll, then drives it with raw mouse
 * presses placed relative to a centred 230 by 140 panel. After each batch of clicks one tick is
 * run, so the scroll in the server player's main hand can be read back for its trigger and its
 * low-health percentage.
 */
package com.allenia.goldswands.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.SummoningContract;
import java.nio.file.Files;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Using a contracted summoning scroll opens its contract screen. The trigger button cycles the
 * auto-summon trigger on the server's scroll; the health slider works only once the trigger is
 * "low health", and sets the threshold in steps of 5.
 */
class SummoningScrollScreenTest {

    @Test
    void contractScreenSetsTheTriggerAndThreshold() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-summoning-scroll").toFile());
        try {
            ServerPlayer player = game.player;
            Minecraft mc = game.minecraft;
            ItemStack scroll = new ItemStack(ModItems.SUMMONING_SCROLL.get());
            SummoningContract.bind(scroll, EntityType.f_20499_.m_20615_(player.m_9236_()), player.m_20148_());
            player.m_21008_(InteractionHand.MAIN_HAND, scroll);
            game.tick(1);
            game.play("use");
            Screen screen = assertInstanceOf(SummoningScrollScreen.class, mc.f_91080_);
            // Inside the panel the trigger button is taken to be at 100, 66 and the slider at 59,
            // 90. The closing button sits at the bottom centre, 16 above the panel's lower edge.
            int left = (screen.f_96543_ - 230) / 2, top = (screen.f_96544_ - 140) / 2;

            // Hidden slider: a click where it would be changes nothing.
            click(mc, left + 59, top + 90);
            // One press moves the trigger from its default to on_damage_taken.
            click(mc, left + 100, top + 66);
            game.tick(1);
            assertEquals("on_damage_taken", SummoningContract.getSecondaryTrigger(player.m_21205_()));
            click(mc, left + 59, top + 90);
            game.tick(1);
            // With that trigger the slider click changed nothing, so the threshold is still 50.
            assertEquals(50, SummoningContract.getLowHealthPercent(player.m_21205_()));

            click(mc, left + 100, top + 66);
            // Two more presses reach on_low_health. The slider now takes the click at x 59, which
            // sets 25, a multiple of the 5-step.
            click(mc, left + 100, top + 66);
            click(mc, left + 59, top + 90);
            game.tick(1);
            assertEquals("on_low_health", SummoningContract.getSecondaryTrigger(player.m_21205_()));
            assertEquals(25, SummoningContract.getLowHealthPercent(player.m_21205_()));

            click(mc, screen.f_96543_ / 2, top + 140 - 16);
            assertNull(mc.f_91080_);
        } finally {
            game.close();
        }
    }

    /**
     * Moves the cursor, then sends a left-button press and a release on window handle 0, so the
     * screen sees one whole click at that point.
     */
    private static void click(Minecraft mc, double x, double y) {
        mc.f_91067_.m_91561_(0L, x, y);
        mc.f_91067_.m_91530_(0L, 0, 1, 0);
        mc.f_91067_.m_91530_(0L, 0, 0, 0);
    }
}
