/*
 * Gives the player the Training Wand, sets both rotations to 0, and places a skeleton four blocks
 * ahead with its position one block below the player's eye height. One use must cost
 * TrainingWandItem.MANA_COST from a starting 25 and add one point of wear. A second use inside the
 * cooldown must change nothing, and after 10 ticks the pellet must have hurt the skeleton. With
 * mana set to 1, the use must be refused with a chat message and cost neither mana nor wear.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Using the Training Wand spends 2 mana and shoots a pellet that hurts what it hits; it is refused during its cooldown and without mana. */
class TrainingWandTest {

    @Test
    void shotSpendsManaHurtsAndIsRefusedWhenNotReady() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-training-wand").toFile());
        try {
            ServerPlayer player = game.player;
            game.play("give goldswands:training_wand");
            game.tick(20);
            player.m_146926_(0.0F);
            player.m_146922_(0.0F);
            LivingEntity skeleton = EntityType.f_20524_.m_20615_(player.m_9236_());
            // The skeleton is placed one block below eye height so that a shot fired with pitch 0
            // meets its body.
            skeleton.m_6034_(player.m_20185_(), player.m_20188_() - 1.0, player.m_20189_() + 4);
            player.m_9236_().m_7967_(skeleton);
            float health = skeleton.m_21223_();

            game.play("use");
            // 25 is the mana this test expects a new player to start with.
            assertEquals(25 - TrainingWandItem.MANA_COST, ManaEvents.getMana(player));
            assertEquals(1, player.m_21205_().m_41773_());
            // Within the 10-tick cooldown the wand does nothing.
            game.play("use");
            assertEquals(25 - TrainingWandItem.MANA_COST, ManaEvents.getMana(player));
            // These ten ticks both run out the cooldown and give the pellet time to cover the four
            // blocks to the skeleton.
            game.tick(10);
            assertTrue(skeleton.m_21223_() < health);

            game.play("/setmana 1");
            // The refusal is recognised by its chat text; mana and wear must stay at 1 afterwards.
            assertTrue(GameChat.say(game, "use").contains("Not enough mana!"));
            assertEquals(1, ManaEvents.getMana(player));
            assertEquals(1, player.m_21205_().m_41773_());
        } finally {
            game.close();
        }
    }
}
