package com.allenia.goldswands.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** /setmana sets the pool, spent mana comes back one point per interval after the lockout, and the pool survives logging out and in, respawning and returning. */
class ManaPoolTest {

    @Test
    void poolIsSetRegeneratesAndPersists() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-mana").toFile());
        try {
            ServerPlayer player = game.player;
            game.play("/setmana 40");
            assertEquals(40, ManaEvents.getMaxMana(player));
            assertEquals(40, ManaEvents.getMana(player));
            game.play("/setmana 0");
            assertEquals(40, ManaEvents.getMaxMana(player));

            // Spending locks regen for 60 ticks, then one point comes back every 40 ticks.
            ManaEvents.useMana(player, 10);
            game.tick(ManaCapability.REGEN_DELAY_TICKS + ManaCapability.REGEN_RATE_TICKS - 1);
            assertEquals(30, ManaEvents.getMana(player));
            game.tick(2);
            assertEquals(31, ManaEvents.getMana(player));

            // Logging out saves the pool; logging back in loads it.
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> cap.setConsumedRoyalJelly(true));
            game.server.m_6846_().m_11286_(player);
            ServerPlayer back = new ServerPlayer(game.server, game.server.m_129783_(), player.m_36316_());
            game.server.m_6846_().m_11261_(new Connection(PacketFlow.SERVERBOUND), back);
            assertEquals(40, ManaEvents.getMaxMana(back));
            assertEquals(31, ManaEvents.getMana(back));
            assertEquals(true, back.getCapability(ManaCapabilityProvider.MANA).map(IManaCapability::hasConsumedRoyalJelly).orElse(false));

            // Respawning after death refills to max and keeps upgrades; returning from the End keeps the mana.
            ServerPlayer respawned = new ServerPlayer(game.server, game.server.m_129783_(), player.m_36316_());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, back, true));
            assertEquals(40, ManaEvents.getMana(respawned));
            assertEquals(true, respawned.getCapability(ManaCapabilityProvider.MANA).map(IManaCapability::hasConsumedRoyalJelly).orElse(false));
            ServerPlayer returned = new ServerPlayer(game.server, game.server.m_129783_(), player.m_36316_());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(returned, back, false));
            assertEquals(31, ManaEvents.getMana(returned));
            assertEquals(40, ManaEvents.getMaxMana(returned));
            game.server.m_6846_().m_11286_(back);
        } finally {
            game.close();
        }
    }
}
