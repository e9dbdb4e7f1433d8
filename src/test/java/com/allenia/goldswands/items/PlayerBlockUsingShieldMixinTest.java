/*
 * Raises the mana-ingrained shield with the player facing +z and places a zombie holding an axe
 * two blocks in front. The zombie's melee attack is then called directly instead of waiting for
 * its AI. The blocked hit must leave the player's health unchanged, set the axe's damage to
 * exactly half its max durability, and give the zombie a z velocity above 1 away from the player.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** An axe blow blocked with the mana-ingrained shield wears the axe by half its durability and throws the attacker back hard. */
class PlayerBlockUsingShieldMixinTest {

    @Test
    void manaShieldCountersAnAxe() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-shield").toFile());
        try {
            ServerPlayer player = game.player;
            player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F); // facing +z
            game.play("give goldswands:mana_ingrained_shield");
            game.play("use");
            assertTrue(player.m_21254_());

            // The zombie is not spawned into the level; it is only positioned and armed before its
            // attack is invoked.
            Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
            zombie.m_6034_(0.5, 64.0, 2.5); // in front of the shield
            ItemStack axe = new ItemStack(Items.f_42396_);
            zombie.m_8061_(EquipmentSlot.MAINHAND, axe);
            float health = player.m_21223_();

            zombie.m_7327_(player);

            assertEquals(health, player.m_21223_());
            // Integer halving rounds an odd max down: a max of 131 would expect a damage of 65.
            assertEquals(axe.m_41776_() / 2, axe.m_41773_());
            assertTrue(zombie.m_20184_().f_82481_ > 1.0, "thrown back: " + zombie.m_20184_());
        } finally {
            game.close();
        }
    }
}
