package com.allenia.goldswands.enchantment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModEnchantments;
import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

/** A zombie's blow on a player in armour: the chestplate's armour, then Protection, take their share, and Thorns V strikes back. */
class ArmourHitTest {

    @Test
    void armourProtectionAndThorns() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-armour").toFile());
        try {
            ServerPlayer player = game.player;
            // A new zombie is now and then replaced by a giant (ModEntityEvents): spawn again until one is added.
            Zombie zombie;
            do {
                zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
                zombie.m_21557_(true);
                zombie.m_6027_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_());
            } while (!player.m_9236_().m_7967_(zombie));

            ItemStack chest = new ItemStack(ModItems.MANAITE_CHESTPLATE.get());
            player.m_8061_(EquipmentSlot.CHEST, chest);
            game.play("tick 20");
            int armour = player.m_21230_();
            float armoured = 3.0F * (1.0F - Math.max(armour - 3.0F / 2.0F, armour * 0.2F) / 25.0F);
            assertEquals(armoured, hit(game, zombie), 1.0E-4F);

            chest.m_41663_(Enchantments.f_44965_, 4);
            assertEquals(armoured * (1.0F - 4.0F / 25.0F), hit(game, zombie), 1.0E-4F);

            // Thorns past level 10 always strikes back (for level - 10, through the zombie's own armour).
            chest.m_41663_(ModEnchantments.THORNS_V.get(), 11);
            float zombieHealth = zombie.m_21223_();
            hit(game, zombie);
            assertTrue(zombie.m_21223_() < zombieHealth);
        } finally {
            game.close();
        }
    }

    private static float hit(LocalGame game, Zombie zombie) {
        game.play("tick 20");
        game.player.m_21153_(20.0F);
        zombie.m_7327_(game.player);
        return 20.0F - game.player.m_21223_();
    }
}
