package com.allenia.goldswands.bounty;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.economy.EcoBalances;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** A kill bounty counts only the kills of a hunter who accepted it, and pays its reward on the last one. */
class KillBountyTest {

    @Test
    void acceptedKillBountyCountsKillsAndPays() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-bounty").toFile());
        try {
            ServerPlayer player = game.player;
            BountyData.Bounty b = new BountyData.Bounty();
            b.type = BountyData.Type.KILL_MOBS;
            b.objectId = "minecraft:zombie";
            b.count = 2;
            b.rewardCents = 1000;
            BountyData.get(game.server).add(b);

            kill(game);
            assertEquals(0, b.progress.getOrDefault(player.m_20148_(), 0), "kills before accepting don't count");

            Bounties.toggleAccepted(game.server, b, player);   // the board's accept button
            kill(game);
            assertEquals(1, b.progress.get(player.m_20148_()));
            assertTrue(kill(game).contains("Bounty complete: "));
            assertEquals(1000, EcoBalances.get(game.server, player.m_20148_()));
            assertTrue(BountyData.get(game.server).all().isEmpty());
        } finally {
            game.close();
        }
    }

    private static String kill(LocalGame game) {
        // A new zombie is now and then replaced by a giant (ModEntityEvents): spawn again until one is added.
        LivingEntity zombie;
        do {
            zombie = EntityType.f_20501_.m_20615_(game.player.m_9236_());
            zombie.m_6034_(game.player.m_20185_() + 1, game.player.m_20186_(), game.player.m_20189_());
        } while (!game.player.m_9236_().m_7967_(zombie));
        zombie.m_21153_(0.01f);
        return say(game, "attack " + zombie.m_19879_());
    }
}
