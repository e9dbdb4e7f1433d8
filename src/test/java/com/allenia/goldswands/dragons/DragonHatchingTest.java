package com.allenia.goldswands.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Sixty-four feedings of dragon bonemeal hatch a dragon egg in a forest into a tame dragon of the kind its place calls for, owned by the feeder. */
class DragonHatchingTest {

    @Test
    void bonemealHatchesATameDragonOfThePlacesKind() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-dragon-egg").toFile());
        try {
            ServerPlayer player = game.player;
            player.f_8941_.m_143473_(GameType.SURVIVAL);
            ServerLevel overworld = player.m_284548_();
            BlockPos egg = new BlockPos(300, 5, 0); // low in the overworld's forest band (#minecraft:is_forest): the earth kind
            player.m_6021_(297.5, 1.0, 0.5);
            overworld.m_7731_(egg, Blocks.f_50260_.m_49966_(), 3);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRAGON_BONEMEAL.get(), 64));

            for (int i = 1; i < DragonHatching.FEEDS_TO_HATCH; i++) game.play("useon 300 5 0");
            assertTrue(overworld.m_8055_(egg).m_60713_(Blocks.f_50260_), "not hatched before the last feeding");
            assertEquals(1, player.m_21205_().m_41613_());
            game.play("useon 300 5 0");
            assertTrue(overworld.m_8055_(egg).m_60795_(), "the egg cracked");
            List<TameDragon> dragons = overworld.m_45976_(TameDragon.class, new AABB(egg).m_82400_(3.0));
            assertEquals(1, dragons.size());
            assertEquals("earth", dragons.get(0).kind());
            assertSame(player, dragons.get(0).m_269323_());
        } finally {
            game.close();
        }
    }
}
