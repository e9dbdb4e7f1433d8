/*
 * Checks in one local game that a scroll bound to a new entity and the player's id summons on a
 * left-click in the air and recalls on a left-click aimed at a stone block. The scroll goes into
 * the main hand, the stone is placed at 3 64 3 and one tick is run before any click, so both are
 * in place when the clicks arrive.
 */
package com.allenia.goldswands.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.SummoningContract;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A contracted scroll summons on a left-click in the air and recalls on a left-click on a block, which it never starts to break. */
class SummoningScrollClickWordsTest {

    @Test
    void leftClicksSummonAndRecall() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-scroll-clicks").toFile());
        try {
            ItemStack scroll = new ItemStack(ModItems.SUMMONING_SCROLL.get());
            SummoningContract.bind(scroll, EntityType.f_20501_.m_20615_(game.player.m_9236_()), game.player.m_20148_());
            game.player.m_21008_(InteractionHand.MAIN_HAND, scroll);
            BlockPos stone = new BlockPos(3, 64, 3);
            game.player.m_9236_().m_7731_(stone, Blocks.f_50069_.m_49966_(), 3);
            game.tick(1);

            game.play("leftclick");
            // Exactly one zombie within 16 blocks of the player's box shows that the air click
            // summoned once.
            assertEquals(1, game.player.m_9236_().m_6443_(Zombie.class, game.player.m_20191_().m_82400_(16), z -> true).size());
            assertTrue(GameChat.say(game, "hit 3 64 3").contains("returns to the scroll"));
            // Unlike the count above, this count keeps only the zombies that pass a predicate on
            // their own state, so a zero shows the recalled zombie no longer passes it.
            assertEquals(0, game.player.m_9236_().m_6443_(Zombie.class, game.player.m_20191_().m_82400_(16), z -> z.m_6084_()).size());
            // The clicked spot must still hold stone, which shows the recall click did not break
            // the block.
            assertTrue(game.player.m_9236_().m_8055_(stone).m_60713_(Blocks.f_50069_));
        } finally {
            game.close();
        }
    }
}
