/*
 * Gives two Baabees a stone floor, feeds each one Sky Flower from a stack of 8 in survival mode,
 * then after 200 ticks expects exactly one larva in the level and a started breeding cooldown on
 * both parents.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.block.ModBlocks;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Two Baabees fed Sky Flowers fall in love and breed a larva. */
class BaabeeBreedingTest {

    @Test
    void twoFedBaabeesMakeALarva() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-baabee-breeding").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel level = player.m_284548_();
            // Survival mode matters: in creative mode a held stack is not used up, and the count
            // check below would fail.
            player.f_8941_.m_143473_(GameType.SURVIVAL);
            // An 11 by 5 stone floor, one block below the player, from x -2 to 8 and z -2 to 2,
            // under both Baabees.
            for (int x = -2; x <= 8; x++) for (int z = -2; z <= 2; z++) level.m_46597_(player.m_20183_().m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            BaabeeEntity[] baabees = new BaabeeEntity[2];
            for (int i = 0; i < 2; i++) {
                baabees[i] = ModEntities.BAABEE.get().m_20615_(level);
                // The Baabees stand 2 and 4 blocks along x from the player.
                baabees[i].m_6034_(player.m_20185_() + 2 + 2 * i, player.m_20186_(), player.m_20189_());
                level.m_7967_(baabees[i]);
            }
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.SKY_FLOWERS_ITEM.get(), 8));
            for (BaabeeEntity b : baabees) game.play("useentity " + b.m_19879_());
            // 8 flowers minus one for each of the two Baabees leaves 6.
            assertEquals(6, player.m_21205_().m_41613_(), "one flower each");

            game.tick(200);
            int larvae = 0;
            // Every larva in the level is counted, so a second birth would fail the check for
            // exactly one.
            for (var e : level.getAllEntities()) if (e instanceof BaabeeLarvaEntity) larvae++;
            assertEquals(1, larvae);
            for (BaabeeEntity b : baabees) assertTrue(b.m_146764_() > 0, "breeding cooldown started");
        } finally {
            game.close();
        }
    }
}
