/*
 * Uses a Dimensional Rift twice in survival. The first, used in the overworld, leads the player
 * into the Dracosis domain. The second, used inside the domain, leads back to the overworld. In
 * between, the test checks the domain's block protection by calling the Forge break hook directly,
 * which returns -1 when a break is cancelled. walkIntoRift is the shared step: it finds the single
 * rift near the player and moves the player into it.
 */
package com.allenia.goldswands.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.allenia.goldswands.block.ModBlocks;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeHooks;
import org.junit.jupiter.api.Test;

/** A Dimensional Rift leads into the Dracosis domain, where blocks are protected except the offering spot, and a rift opened inside leads home. */
class DimensionalRiftTest {

    @Test
    void riftLeadsIntoTheProtectedDomainAndBackHome() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-rift").toFile());
        try {
            ServerPlayer player = game.player;
            // Survival mode, so using a rift takes one item from the stack of 2.
            player.f_8941_.m_143473_(GameType.SURVIVAL);
            game.play("give goldswands:dimensional_rift 2");
            game.play("use");
            assertEquals(1, player.m_21205_().m_41613_(), "one rift used up");
            game.tick(2);
            walkIntoRift(game);
            ServerLevel domain = player.m_284548_();
            assertEquals(DracosisDomain.LEVEL, domain.m_46472_());

            BlockPos pos = player.m_20183_().m_122030_(3).m_6630_(3);
            domain.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
            assertEquals(-1, ForgeHooks.onBlockBreakEvent(domain, player, pos), "blocks in the domain are protected");
            // An invocation block under the stone makes that stone the offering spot, which the
            // domain leaves breakable.
            domain.m_7731_(pos.m_7495_(), ModBlocks.DRACOSIS_INVOCATION_BLOCK.get().m_49966_(), 3);
            assertNotEquals(-1, ForgeHooks.onBlockBreakEvent(domain, player, pos), "the offering spot stays free");

            game.tick(41);
            game.play("use");
            game.tick(2);
            walkIntoRift(game);
            assertEquals(Level.f_46428_, player.m_9236_().m_46472_(), "a rift opened inside the domain leads home");
        } finally {
            game.close();
        }
    }

    private static void walkIntoRift(LocalGame game) {
        ServerPlayer player = game.player;
        List<DimensionalRiftEntity> rifts = player.m_9236_().m_45976_(DimensionalRiftEntity.class, player.m_20191_().m_82400_(5.0));
        // Exactly one rift must be near the player, or it is unclear which one is walked into.
        assertEquals(1, rifts.size());
        DimensionalRiftEntity rift = rifts.get(0);
        // The player is placed one block below the rift's position, so the rift overlaps the
        // player's body.
        player.m_6021_(rift.m_20185_(), rift.m_20186_() - 1.0, rift.m_20189_());
        game.tick(2);
    }
}
