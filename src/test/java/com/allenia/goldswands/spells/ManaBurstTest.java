package com.allenia.goldswands.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** With detonation unlocked, a full Mana Burst charge held still detonates the whole pool around the caster. */
class ManaBurstTest {

    @Test
    void fullChargeHeldStillDetonates() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-mana-burst").toFile());
        try {
            ServerPlayer player = game.player;
            game.play("/mana unlocked 3");
            LivingEntity skeleton = EntityType.f_20524_.m_20615_(player.m_9236_());
            skeleton.m_6034_(player.m_20185_() + 5, player.m_20186_(), player.m_20189_());
            player.m_9236_().m_7967_(skeleton);
            // Ground, so it stays in the blast as it walks at the player.
            for (int x = -1; x <= 6; x++) for (int z = -2; z <= 2; z++) player.m_9236_().m_46597_(player.m_20183_().m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            float health = skeleton.m_21223_();
            int maxMana = ManaEvents.getMaxMana(player);

            ManaBurst.beginCharge(player);
            // Charging to a full pool takes (maxMana - 2) * 2 ticks, then the caster stands still.
            game.tick((maxMana - ManaBurst.BLAST_MANA) * 2 + ManaBurst.DETONATE_STILL_TICKS + 2);

            assertEquals(0, ManaBurst.currentCharge(player));
            assertEquals(0, ManaEvents.getMana(player));
            assertTrue(skeleton.m_21223_() < health);
        } finally {
            game.close();
        }
    }
}
