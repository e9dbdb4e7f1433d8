/*
 * Spawns two librarians with no job site nearby and marks one of them as a summon owned by the
 * player. After two ticks the unmarked one must have lost its profession, while the marked one
 * must still be a librarian.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.UUID;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import org.junit.jupiter.api.Test;

/** A villager without a job site loses its profession, but a contracted summon keeps it. */
class ContractedVillagerKeepsJobTest {

    @Test
    void contractedSummonKeepsItsProfession() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-villager").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            // The two villagers stand 3 blocks on either side of x 0, so the only difference
            // between them is the mark.
            Villager plain = librarian(level, 3.0);
            Villager summon = librarian(level, -3.0);
            // The mark holds the player's UUID as owner, a fresh random id, and the current game
            // time.
            SummonedMobUtil.mark(summon, game.player.m_20148_(), UUID.randomUUID(), level.m_46467_());

            // Two ticks are enough for the plain villager's missing job site to reset its
            // profession.
            game.tick(2);

            assertEquals(VillagerProfession.f_35585_, plain.m_7141_().m_35571_());
            assertEquals(VillagerProfession.f_35594_, summon.m_7141_().m_35571_());
        } finally {
            game.close();
        }
    }

    /**
     * Creates a villager at the given x offset and height 64, gives it the librarian profession by
     * copying its villager data with the profession changed, and adds it to the level.
     */
    private static Villager librarian(ServerLevel level, double dx) {
        Villager v = EntityType.f_20492_.m_20615_(level);
        v.m_6034_(dx, 64.0, 0.0);
        v.m_34375_(v.m_7141_().m_35565_(VillagerProfession.f_35594_));
        level.m_7967_(v);
        return v;
    }
}
