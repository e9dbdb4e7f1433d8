package com.allenia.goldswands.amuletslot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Worn, the Magnet Amulet pulls loose items within 2.5 blocks towards the player and leaves farther ones. */
class MagnetAmuletTest {

    @Test
    void pullsItemsWithinReach() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-magnet").toFile());
        try {
            ServerPlayer player = game.player;
            assertTrue(AmuletSlot.addToFreeSlot(player, new ItemStack(ModItems.MAGNET_AMULET.get())));
            ItemEntity near = drop(player, 2.0);
            ItemEntity far = drop(player, 6.0);
            game.tick(1);
            assertTrue(near.m_20184_().f_82479_ < 0);
            assertEquals(0.0, far.m_20184_().f_82479_, 1.0E-9);
        } finally {
            game.close();
        }
    }

    private static ItemEntity drop(ServerPlayer player, double dx) {
        ItemEntity item = new ItemEntity(player.m_9236_(), player.m_20185_() + dx, player.m_20186_() + 1, player.m_20189_(), new ItemStack(Items.f_42415_));
        item.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        player.m_9236_().m_7967_(item);
        return item;
    }
}
