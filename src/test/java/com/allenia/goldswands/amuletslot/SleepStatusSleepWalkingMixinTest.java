package com.allenia.goldswands.amuletslot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A lone player wearing the sleep-walking amulet at night counts as a deep sleeper after 100 ticks, so the night is skipped without a bed. */
class SleepStatusSleepWalkingMixinTest {

    @Test
    void sleepWalkerSkipsTheNight() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-sleepwalk").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            assertTrue(AmuletSlot.set(game.player, 0, new ItemStack(ModItems.SLEEP_WALKING_AMULET.get())));
            level.m_8615_(13000L);

            game.tick(50);
            assertEquals(13050L, level.m_46468_()); // awake walker, not yet deep asleep: still night
            game.tick(60);
            assertEquals(1L, level.m_46468_() / 24000L); // skipped to the next morning
            assertTrue(level.m_46461_());
        } finally {
            game.close();
        }
    }
}
