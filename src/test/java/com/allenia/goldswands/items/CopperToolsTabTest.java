package com.allenia.goldswands.items;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/**
 * In creative the inventory key opens the creative tabs: the copper tools follow the stone tools in
 * the vanilla tools and combat tabs, and the mana potions are kept out of the potions the food and
 * drinks tab lists.
 */
class CopperToolsTabTest {

    @Test
    void copperToolsSitInTheVanillaTabs() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-creative-tabs").toFile());
        try {
            game.player.f_8941_.m_143473_(GameType.CREATIVE);
            game.tick(1);
            assertTrue(say(game, "inventory").contains("minecraft:tools_and_utilities"));
            assertTrue(say(game, "tab minecraft:tools_and_utilities").contains(
                    "minecraft:stone_hoe, goldswands:copper_shovel, goldswands:copper_pickaxe, goldswands:copper_axe, goldswands:copper_hoe"));
            String combat = say(game, "tab minecraft:combat");
            assertTrue(combat.contains("minecraft:stone_sword, goldswands:copper_sword"), combat);
            assertTrue(combat.contains("minecraft:stone_axe, goldswands:copper_axe"), combat);
            String food = say(game, "tab minecraft:food_and_drinks");
            assertTrue(food.contains("minecraft:potion{Potion:minecraft:"), food);
            assertFalse(food.contains("goldswands:mana"), food);
        } finally {
            game.close();
        }
    }
}
