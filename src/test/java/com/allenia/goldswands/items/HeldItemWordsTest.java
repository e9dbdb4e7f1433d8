/*
 * Two separate games exercise the start's text words on the mod's items. The first switches hotbar
 * slots, draws the iron bow for 25 ticks and releases it. It then checks that one arrow is in the
 * world, one arrow was spent, and where the next given item lands. The second uses a summoning
 * scroll on a player name before and after that player logs in, gives that player an NBT item
 * through as, and finally uses the scroll on a spawned fox.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

/** The start's hand words on the mod's items: a chosen hotbar slot drawn and released (the iron bow), and a blank scroll right-clicked on a player named (the contract offer) and on a creature; another player given an item with NBT. */
class HeldItemWordsTest {

    @Test
    void theChosenSlotsBowIsDrawnOverTicksAndLooses() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-bow").toFile());
        try {
            game.play("give minecraft:stone");
            game.play("give goldswands:iron_bow");
            game.play("give minecraft:arrow 5");
            // Stone went into slot 0 and the bow into slot 1, so this selects the bow.
            game.play("slot 1");
            assertTrue(game.player.m_21205_().m_150930_(ModItems.IRON_BOW.get()));
            game.play("use");
            game.play("tick 25");
            // 25 ticks in, the bow is still being drawn, because only stopuse ends the draw.
            assertTrue(game.player.m_6117_(), "still drawing");
            game.play("stopuse");
            assertFalse(game.player.m_6117_());
            // Counts arrows within 30 blocks of the player; only the released shot should be
            // there.
            assertEquals(1, game.player.m_9236_().m_6443_(AbstractArrow.class, game.player.m_20191_().m_82400_(30), a -> true).size());
            // Slot 2 held the five arrows, and the one shot uses one of them.
            assertEquals(4, game.player.m_150109_().m_8020_(2).m_41613_());
            game.play("give minecraft:crying_obsidian");
            // The new item must land in slot 3, the first slot after stone, bow and arrows.
            assertEquals(net.minecraft.world.item.Items.f_42754_, game.player.m_150109_().m_8020_(3).m_41720_());
        } finally {
            game.close();
        }
    }

    @Test
    void aBlankScrollRightClickedOnACreatureTriesTheContract() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-scroll").toFile());
        try {
            game.play("give goldswands:summoning_scroll");
            // Before Bob logs in, the name matches no entity, type or player, so the word reports
            // that error.
            assertTrue(GameChat.say(game, "useentity Bob").contains("[start] not an entity id, type or player name: Bob"));
            game.play("login Bob");
            assertTrue(GameChat.say(game, "useentity Bob").contains("[Bob] Player offers you a summoning contract."));
            game.play("as Bob give goldswands:fire_tome{LearnedSpells:[\"goldswands:fire_bolt\"]}");
            // Reads the learned list back from the stack in Bob's hand, which shows the NBT in the
            // as-give reached the item.
            assertEquals(List.of(FireTomeItem.FIRE_BOLT_KEY), FireTomeItem.getLearnedSpells(game.server.m_6846_().m_11255_("Bob").m_21205_()));

            LivingEntity fox = (LivingEntity) EntityType.f_20452_.m_20615_(game.player.m_9236_());
            // One block along +x from the player at the same height, the fox is within reach for
            // the entity-type word.
            fox.m_6034_(game.player.m_20185_() + 1, game.player.m_20186_(), game.player.m_20189_());
            game.player.m_9236_().m_7967_(fox);
            String said = GameChat.say(game, "useentity minecraft:fox");
            // Either result passes, because the test only checks that the contract was tried on
            // the fox.
            assertTrue(said.contains("Contract sealed") || said.contains("refused"), said);
        } finally {
            game.close();
        }
    }
}
