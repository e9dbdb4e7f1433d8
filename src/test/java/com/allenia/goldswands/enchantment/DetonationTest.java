package com.allenia.goldswands.enchantment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModEnchantments;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;
import org.junit.jupiter.api.Test;

/** A mob killed by an overwhelming melee hit from a Detonation weapon explodes where it died; a kill that is not overwhelming does not. */
class DetonationTest {

    @Test
    void overwhelmingKillExplodes() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-detonation").toFile());
        try {
            ServerPlayer player = game.player;
            List<Explosion> blasts = new ArrayList<>();
            MinecraftForge.EVENT_BUS.addListener((ExplosionEvent.Start e) -> blasts.add(e.getExplosion()));
            ItemStack sword = new ItemStack(Items.f_42383_);
            sword.m_41663_(ModEnchantments.DETONATION.get(), 2);
            player.m_150109_().m_6836_(player.m_150109_().f_35977_, sword);

            game.tick(1); // the held sword's attack damage counts from the next tick, as equipment changes are seen

            // A hit of at least 1.5 times the health left explodes the victim.
            float hit = (float) player.m_21133_(Attributes.f_22281_);
            LivingEntity victim = villager(player, hit / 2);
            game.tick(20);
            game.play("attack minecraft:villager");
            assertFalse(victim.m_6084_());
            assertEquals(1, blasts.size());
            assertEquals(DetonationEnchantment.explosionPower(2), blasts.get(0).getRadius(), 1.0E-4F);
            assertTrue(blasts.get(0).getPosition().m_82554_(victim.m_20182_()) < 2.0);

            // A hit that kills without being overwhelming: no blast.
            victim = villager(player, hit * 0.9F);
            game.tick(20);
            game.play("attack minecraft:villager");
            assertFalse(victim.m_6084_());
            assertEquals(1, blasts.size());
        } finally {
            game.close();
        }
    }

    private static LivingEntity villager(ServerPlayer player, float health) {
        LivingEntity villager = EntityType.f_20492_.m_20615_(player.m_9236_());
        villager.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 2);
        player.m_9236_().m_7967_(villager);
        villager.m_21153_(health);
        return villager;
    }
}
