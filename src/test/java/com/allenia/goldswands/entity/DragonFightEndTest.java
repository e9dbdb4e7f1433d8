package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

/** Arriving in the End through /execute in starts its dragon fight: the mod's director puts a 1200-health dragon to sleep on its perch, a blow wakes it; killing it ends the fight and fills the loot chest east of the portal. */
class DragonFightEndTest {

    @Test
    void arrivingInTheEndStartsTheReworkedFight() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-end").toFile());
        try {
            assertTrue(GameChat.say(game, "/execute in minecraft:the_end run tp @s 0 70 0").contains("Teleported Player"));
            ServerLevel end = game.server.m_129880_(Level.f_46430_);
            assertEquals(end, game.player.m_9236_());
            assertEquals(Level.f_46430_, game.minecraft.f_91073_.m_46472_());
            game.tick(2);
            assertEquals(1, end.m_8857_().size());
            EnderDragon dragon = end.m_8857_().get(0);
            assertEquals(DragonFightDirector.MAX_HEALTH, dragon.m_21223_());
            assertTrue(DragonFightDirector.isAsleep(dragon));

            // A blow wakes it; the fight's boss bar fills over the next ticks.
            game.play("attack minecraft:ender_dragon");
            assertFalse(DragonFightDirector.isAsleep(dragon));
            game.tick(61);
            assertTrue(dragon.m_6084_());

            game.play("/kill @e[type=minecraft:ender_dragon]");
            game.tick(200);
            assertTrue(dragon.m_213877_());
            assertTrue(end.m_8586_().m_64099_());
            ChestBlockEntity chest = null;
            for (int y = end.m_141937_(); y < end.m_151558_() && chest == null; y++)
                if (end.m_7702_(new BlockPos(5, y, 0)) instanceof ChestBlockEntity c) chest = c;
            assertNotNull(chest);
            boolean wings = false; // the director fills from the chest's first free slot
            for (int i = 0; i < chest.m_6643_(); i++) wings |= chest.m_8020_(i).m_41720_() == ModItems.DRAGON_WINGS.get();
            assertTrue(wings);
            game.tick(5);
            assertFalse(end.m_8857_().size() > 0);
        } finally {
            game.close();
        }
    }
}
