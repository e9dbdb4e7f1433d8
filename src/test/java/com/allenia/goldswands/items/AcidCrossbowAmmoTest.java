/*
 * Puts the player in creative through the ability flag, gives an acid crossbow and charges it. It
 * then reads the crossbow's charged-projectile NBT to check that exactly one slime ball was
 * loaded.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** In creative the acid crossbow loads a slime ball, not the arrow a plain crossbow would get. */
class AcidCrossbowAmmoTest {

    @Test
    void creativeAcidCrossbowLoadsASlimeBall() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-acid-crossbow").toFile());
        try {
            game.player.m_150110_().f_35937_ = true;
            game.play("give goldswands:acid_crossbow");
            game.play("use");
            // 25 ticks of holding use let the crossbow finish charging before it is read.
            game.play("tick 25");
            game.player.m_5810_();
            ItemStack crossbow = game.player.m_21205_();
            assertTrue(CrossbowItem.m_40932_(crossbow));
            // Type 10 is the NBT compound type, so each entry in the list is a saved item stack.
            ListTag loaded = crossbow.m_41783_().m_128437_("ChargedProjectiles", 10);
            assertEquals(1, loaded.size());
            assertEquals("minecraft:slime_ball", loaded.m_128728_(0).m_128461_("id"));
        } finally {
            game.close();
        }
    }
}
