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
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;

/** Arriving in the End through /execute in starts its dragon fight: the mod's director puts a 1200-health dragon to sleep on its perch, a blow wakes it; killing it plays the death sequence (cloud and void holes around the perch), ends the fight and fills the loot chest east of the portal, with an egg only when the game's fight places none. */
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
            game.tick(1);
            // The dying dragon's death sequence: a lingering cloud on the perch, and 30 ticks on void holes 12 blocks around it.
            AreaEffectCloud cloud = null;
            for (Entity e : end.getAllEntities()) if (e instanceof AreaEffectCloud c) cloud = c;
            assertNotNull(cloud);
            BlockPos ring = cloud.m_20183_().m_122030_(12).m_7495_();
            end.m_46597_(ring, Blocks.f_50259_.m_49966_());
            game.tick(31);
            assertTrue(end.m_8055_(ring).m_60795_());
            game.tick(170);
            assertTrue(dragon.m_213877_());
            assertTrue(end.m_8586_().m_64099_());
            ChestBlockEntity chest = lootChest(end);
            assertNotNull(chest);
            assertTrue(holds(chest, ModItems.DRAGON_WINGS.get())); // the director fills from the chest's first free slot
            // The game's fight placed its egg on the portal for the first kill, so the chest has none.
            BlockPos portal = end.m_8586_().m_287165_();
            assertTrue(end.m_8055_(end.m_5452_(Heightmap.Types.MOTION_BLOCKING, portal).m_7495_()).m_60713_(Blocks.f_50260_));
            assertFalse(holds(chest, Items.f_42104_));
            game.tick(5);
            assertFalse(end.m_8857_().size() > 0);

            // A dragon summoned after that: the fight places no egg for it, so its chest gets one.
            assertTrue(GameChat.say(game, "/summon minecraft:ender_dragon 0 90 0").contains("Summoned new"));
            game.tick(62); // it wakes at once and roars
            game.play("/kill @e[type=minecraft:ender_dragon]");
            game.tick(202);
            assertTrue(holds(chest, Items.f_42104_));
        } finally {
            game.close();
        }
    }

    @Test
    void aFullLootChestKeepsItsItemsWhenAnotherDragonDies() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-end-full").toFile());
        try {
            assertTrue(GameChat.say(game, "/execute in minecraft:the_end run tp @s 0 70 0").contains("Teleported Player"));
            ServerLevel end = game.server.m_129880_(Level.f_46430_);
            game.tick(2);
            game.play("attack minecraft:ender_dragon");
            game.tick(61);
            game.play("/kill @e[type=minecraft:ender_dragon]");
            game.tick(202);
            ChestBlockEntity chest = lootChest(end);
            assertNotNull(chest);
            // The player left the chest full of stone.
            for (int i = 0; i < chest.m_6643_(); i++) chest.m_6836_(i, new ItemStack(Items.f_41905_, 64));

            assertTrue(GameChat.say(game, "/summon minecraft:ender_dragon 0 90 0").contains("Summoned new"));
            game.tick(62);
            game.play("/kill @e[type=minecraft:ender_dragon]");
            game.tick(202);
            // No slot was free, so the new loot found no room and nothing already there was replaced.
            for (int i = 0; i < chest.m_6643_(); i++) {
                assertEquals(Items.f_41905_, chest.m_8020_(i).m_41720_());
                assertEquals(64, chest.m_8020_(i).m_41613_());
            }
        } finally {
            game.close();
        }
    }

    private static boolean holds(ChestBlockEntity chest, Item item) {
        for (int i = 0; i < chest.m_6643_(); i++) if (chest.m_8020_(i).m_41720_() == item) return true;
        return false;
    }

    /** The loot chest the director places east of the portal, at x 5, z 0; null when there is none. */
    private static ChestBlockEntity lootChest(ServerLevel end) {
        for (int y = end.m_141937_(); y < end.m_151558_(); y++)
            if (end.m_7702_(new BlockPos(5, y, 0)) instanceof ChestBlockEntity c) return c;
        return null;
    }
}
