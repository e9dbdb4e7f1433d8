package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Drinking a mana potion restores mana up to the max and leaves a bottle; the fourth potion overfills past the max, and spending eats the overfill first. */
class ManaPotionTest {

    @Test
    void potionsRestoreAndOverfill() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-mana-potion").toFile());
        try {
            ServerPlayer player = game.player;
            game.play("/setmana 40");
            ManaEvents.useMana(player, 30);

            drink(game, "goldswands:mana_potion");
            assertEquals(30, ManaEvents.getMana(player));
            assertEquals(Items.f_42590_, player.m_21205_().m_41720_());

            // 75% of the 40 max, capped at the max.
            drink(game, "goldswands:mana_potion_iii");
            assertEquals(40, ManaEvents.getMana(player));

            drink(game, "goldswands:mana_potion_iv");
            assertEquals(240, ManaEvents.getMana(player));
            assertEquals(40, ManaEvents.getMaxMana(player));
            ManaEvents.useMana(player, 5);
            assertEquals(235, ManaEvents.getMana(player));
        } finally {
            game.close();
        }
    }

    private static void drink(LocalGame game, String potion) {
        game.player.m_150109_().m_6836_(game.player.m_150109_().f_35977_, net.minecraft.world.item.ItemStack.f_41583_);
        game.play("give " + potion);
        game.play("use");
        game.tick(40);
    }
}
