/*
 * Sends four teleport requests through the network channel and checks where the player ends up and
 * how much mana is left. Without the wand nothing happens. With the wand, an unknown dimension id
 * draws a chat error, and 19 mana is one short of the 20-point cost. With 30 mana the player moves
 * to the sky realm at the typed coordinates and keeps 10.
 */
package com.allenia.goldswands.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.worldgen.ModDimensions;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The coordinates typed into the teleport wand screen move the player only with the wand in hand, to a known dimension, for 20 mana. */
class TeleportWandCoordsPacketTest {

    @Test
    void coordinatesTeleportOnlyWithTheWandToAKnownDimension() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-wand-coords").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel home = player.m_284548_();
            int mana = ManaEvents.getMana(player);

            ModNetwork.CHANNEL.sendToServer(new RequestTeleportWandCoordsPacket("goldswands:sky_realm", 10, 120, 10));
            // The tick lets the server handle the packet before the checks.
            game.tick(1);
            // With no wand in hand the player stays in the same level and no mana is spent.
            assertSame(home, player.m_284548_());
            assertEquals(mana, ManaEvents.getMana(player));

            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MECHANICAL_TELEPORTATION_WAND.get()));
            ModNetwork.CHANNEL.sendToServer(new RequestTeleportWandCoordsPacket("goldswands:nowhere", 10, 120, 10));
            assertSame(home, player.m_284548_());
            assertTrue(player.drainMessages().stream().anyMatch(m -> m.text().getString().contains("Unknown dimension: goldswands:nowhere")));

            // 19 is one below the cost of 20, so the request is refused and the pool stays at 19.
            game.play("/setmana 19");
            ModNetwork.CHANNEL.sendToServer(new RequestTeleportWandCoordsPacket("goldswands:sky_realm", 10, 120, 10));
            assertSame(home, player.m_284548_());
            assertEquals(19, ManaEvents.getMana(player));

            game.play("/setmana 30");
            ModNetwork.CHANNEL.sendToServer(new RequestTeleportWandCoordsPacket("goldswands:sky_realm", 10, 120, 10));
            game.tick(1);
            // Dimensions are compared by location id, not by level object.
            assertEquals(ModDimensions.SKY_REALM.m_135782_(), player.m_284548_().m_46472_().m_135782_());
            assertEquals(10.0, player.m_20185_());
            assertEquals(120.0, player.m_20186_());
            // 30 - 20 = 10.
            assertEquals(10, ManaEvents.getMana(player));
        } finally {
            game.close();
        }
    }
}
