/*
 * Checks the /summonmage command through the server's command dispatcher. An unknown spell name
 * must spawn no Mage and report the error. The first key of MageSpellPool.ALL_KEYS, given without
 * its goldswands: prefix, must spawn one Mage that carries that key and has 40 max health. The run
 * helper clears the player's messages before each command, so the said helper returns only that
 * command's output.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** /summonmage spawns a Mage with the chosen spell and the attributes the mod registers for it; an unknown spell spawns nothing. */
class SummonMageCommandTest {

    @Test
    void summonsAMageWithTheChosenSpell() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-mage").toFile());
        try {
            ServerPlayer player = game.player;
            // The box reaches 400 blocks up and down, so a Mage placed at any height within that
            // range above or below the player is still counted.
            AABB around = player.m_20191_().m_82377_(10.0, 400.0, 10.0);
            String key = MageSpellPool.ALL_KEYS.get(0);

            run(game, "/summonmage no_such_spell");
            assertTrue(player.m_9236_().m_45976_(MageEntity.class, around).isEmpty());
            assertTrue(said(player).contains("Unknown Mage spell: no_such_spell"));

            // substring removes the namespace, so a key goldswands:x is passed as the argument x.
            run(game, "/summonmage " + key.substring("goldswands:".length()));
            List<MageEntity> mages = player.m_9236_().m_45976_(MageEntity.class, around);
            assertEquals(1, mages.size());
            assertEquals(key, mages.get(0).getSpellKey());
            assertEquals(40.0, mages.get(0).m_21133_(Attributes.f_22276_), "max health from the attribute creation event");
            assertTrue(said(player).contains("Summoned a Mage with " + key));
        } finally {
            game.close();
        }
    }

    /**
     * Drains earlier messages first, then performs the line with the player as command source.
     */
    private static void run(LocalGame game, String line) {
        game.player.drainMessages();
        game.server.m_129892_().m_230957_(game.player.m_20203_(), line);
    }

    /**
     * Joins the text of every message the player received since the last drain, one per line.
     */
    private static String said(ServerPlayer player) {
        StringBuilder out = new StringBuilder();
        for (ServerPlayer.Message m : player.drainMessages()) out.append(m.text().getString()).append('\n');
        return out.toString();
    }
}
