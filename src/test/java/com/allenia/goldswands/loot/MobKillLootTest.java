/*
 * Spawns a blaze two blocks beside the player and deals it 1000 damage from a source built from
 * the player. After one tick it scans the level's entities for a dropped fire rune stack. The
 * world sits in a temp directory and is closed in finally.
 */
package com.allenia.goldswands.loot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;

/** A mob's death rolls its loot table through the global loot modifiers: a killed blaze drops a fire rune. */
class MobKillLootTest {

    @Test
    void killedBlazeDropsAFireRune() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-kill-loot").toFile());
        try {
            LivingEntity blaze = EntityType.f_20551_.m_20615_(game.player.m_9236_());
            blaze.m_6027_(game.player.m_20185_() + 2, game.player.m_20186_(), game.player.m_20189_());
            game.player.m_9236_().m_7967_(blaze);
            // 1000 is far above a blaze's health, so this single hit kills it as a player kill.
            blaze.m_6469_(game.player.m_269291_().m_269075_(game.player), 1000.0F);
            // The tick gives the death and its drops time to be processed before the scan.
            game.play("tick");
            boolean rune = false;
            // Any matching item entity sets the flag, so other drops or extra runes don't affect
            // the result.
            for (var e : game.player.m_9236_().getAllEntities())
                if (e instanceof ItemEntity item && item.m_32055_().m_150930_(ModItems.FIRE_RUNE.get())) rune = true;
            assertTrue(rune);
        } finally {
            game.close();
        }
    }
}
