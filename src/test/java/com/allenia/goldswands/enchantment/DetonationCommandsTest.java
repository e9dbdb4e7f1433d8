package com.allenia.goldswands.enchantment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.items.ModEnchantments;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Explosion;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;
import org.junit.jupiter.api.Test;

/** A scene set with the game's commands: /give with enchantment NBT arms the sword, /summon with NBT brings a frail villager, and the fight runs the mod's Detonation: its blast hurts a mob beside the victim but not the wielder. */
class DetonationCommandsTest {

    @Test
    void summonedMobKilledWithGivenSwordExplodes() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-commands-fight").toFile());
        try {
            List<Explosion> blasts = new ArrayList<>();
            MinecraftForge.EVENT_BUS.addListener((ExplosionEvent.Start e) -> blasts.add(e.getExplosion()));
            String gave = GameChat.say(game, "/give @s minecraft:diamond_sword{Enchantments:[{id:\"goldswands:detonation\",lvl:2s}]}");
            assertTrue(gave.contains("Gave 1"), gave);
            assertEquals(2, EnchantmentHelper.m_44843_(ModEnchantments.DETONATION.get(), game.player.m_21205_()));

            String summoned = GameChat.say(game, "/summon minecraft:villager ~ ~ ~2 {Health:0.5f}");
            assertTrue(summoned.contains("Summoned new Villager"), summoned);
            // A zombie kind beside it (a zombified piglin: no giant replaces it).
            assertTrue(GameChat.say(game, "/summon minecraft:zombified_piglin ~1 ~ ~2").contains("Summoned new"));
            Entity villager = null;
            LivingEntity zombie = null;
            for (Entity e : game.player.m_9236_().getAllEntities()) {
                if (e.m_6095_() == EntityType.f_20492_) villager = e;
                if (e.m_6095_() == EntityType.f_20531_) zombie = (LivingEntity) e;
            }
            game.tick(20);
            float health = game.player.m_21223_();
            game.play("attack minecraft:villager");
            assertFalse(villager.m_6084_());
            assertEquals(1, blasts.size());
            // The blast hurts and pushes the zombie beside the villager; the wielder, within its reach too, is spared.
            assertTrue(zombie.m_21223_() < zombie.m_21233_());
            assertTrue(zombie.m_20184_().f_82479_ > 0);
            assertEquals(health, game.player.m_21223_());

            // The game's refusals: an unknown entity type, an unknown item.
            assertTrue(GameChat.say(game, "/summon minecraft:no_such_mob").contains("Can't find element"));
            assertTrue(GameChat.say(game, "give minecraft:no_such_item").contains("Unknown item"));
        } finally {
            game.close();
        }
    }
}
