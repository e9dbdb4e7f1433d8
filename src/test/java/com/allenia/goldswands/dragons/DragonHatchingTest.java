/*
 * Drives one local game through a whole dragon life in a single test: the egg is placed and fed,
 * the hatched dragon is found near the egg, fed to adulthood, mounted, flown, made to breathe and
 * dismounted. Each stage reads the state the one before left, so the steps must run in this order.
 * game.play sends the same text commands a player would. The dragon found after hatching is kept
 * in a local and checked again up to the end. The game is closed in finally, so a failed assertion
 * still releases it.
 */
package com.allenia.goldswands.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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

/** Sixty-four feedings of dragon bonemeal hatch a dragon egg in a forest into a tame dragon of the kind its place calls for, owned by the feeder; fed meat it grows up, and its owner flies it along the look, breathes on a mob in front and sneaks off. */
class DragonHatchingTest {

    @Test
    void bonemealHatchesATameDragonOfThePlacesKindThatGrowsAndIsRidden() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-dragon-egg").toFile());
        try {
            ServerPlayer player = game.player;
            // Survival, so that each feeding uses up one bonemeal; the count of 1 left after the
            // loop depends on it.
            player.f_8941_.m_143473_(GameType.SURVIVAL);
            ServerLevel overworld = player.m_284548_();
            BlockPos egg = new BlockPos(300, 5, 0); // low in the overworld's forest band (#minecraft:is_forest): the earth kind
            player.m_6021_(297.5, 1.0, 0.5);
            overworld.m_7731_(egg, Blocks.f_50260_.m_49966_(), 3);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRAGON_BONEMEAL.get(), 64));

            // Feeds one fewer than FEEDS_TO_HATCH because the loop starts at 1, so the egg must
            // still stand. Starting from 64 bonemeal, the hand holds exactly 1 afterwards only if
            // FEEDS_TO_HATCH is 64 and each use takes one item.
            for (int i = 1; i < DragonHatching.FEEDS_TO_HATCH; i++) game.play("useon 300 5 0");
            assertTrue(overworld.m_8055_(egg).m_60713_(Blocks.f_50260_), "not hatched before the last feeding");
            assertEquals(1, player.m_21205_().m_41613_());
            game.play("useon 300 5 0");
            assertTrue(overworld.m_8055_(egg).m_60795_(), "the egg cracked");
            // Exactly one dragon must turn up in the box around the egg, so a second spawn or none
            // at all fails the test.
            List<TameDragon> dragons = overworld.m_45976_(TameDragon.class, new AABB(egg).m_82400_(3.0));
            assertEquals(1, dragons.size());
            assertEquals("earth", dragons.get(0).kind());
            assertSame(player, dragons.get(0).m_269323_());

            TameDragon dragon = dragons.get(0);
            // The give inside the loop refills rotten flesh 64 at a time, which keeps meat in hand
            // for however many feedings GROW_AT asks.
            for (int i = 0; i < TameDragon.GROW_AT; i++) {
                if (player.m_21205_().m_41619_()) game.play("give minecraft:rotten_flesh 64");
                game.play("useentity goldswands:tame_dragon");
            }
            assertTrue(dragon.isGrown());
            game.play("slot 1"); // an empty hand mounts
            game.play("useentity goldswands:tame_dragon");
            assertSame(dragon, player.m_20202_());
            game.play("look 0 0"); // along +z
            // The start is saved so the flight can be judged: z must grow by more than 8 while x
            // and y stay within 0.001 of it.
            double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
            game.play("hold key.forward");
            game.play("tick 20");
            // step ends up as the z gained in the 21st tick alone. It is the gain over 21 ticks
            // minus the gain over the first 20.
            double step = player.m_20189_() - z;
            game.play("tick");
            step = player.m_20189_() - z - step;
            assertTrue(player.m_20189_() > z + 8.0, "carried along the look: " + player.m_20189_());
            assertEquals(x, player.m_20185_(), 1.0E-3);
            assertEquals(y, player.m_20186_(), 1.0E-3);
            game.play("release key.forward");
            game.play("tick 10");
            z = player.m_20189_();
            game.play("tick");
            // After 10 ticks without the key, one tick's gain on z must be smaller than that
            // powered step, which shows the dragon slows down.
            assertTrue(player.m_20189_() - z < step, "slows once let go");

            // Locale.ROOT keeps a dot as the decimal mark, so the command parses on any machine
            // locale. The zombie is placed 8 blocks ahead on z, in line with the look set earlier.
            game.play(String.format(java.util.Locale.ROOT, "/summon minecraft:zombie %.3f %.3f %.3f", x, y, player.m_20189_() + 8.0));
            net.minecraft.world.entity.monster.Zombie zombie = overworld.m_45976_(net.minecraft.world.entity.monster.Zombie.class, player.m_20191_().m_82400_(12.0)).get(0);
            game.play("key key.goldswands.dragon_breath");
            assertEquals(20.0F - 6.0F, zombie.m_21223_(), 1.0E-3F, "the rider's breath hits the mob in front: 6, indirect magic, which the zombie's armour does not absorb");

            // The value read before the sneak must equal the one read after, so leaving the saddle
            // must not move the dragon.
            net.minecraft.world.phys.Vec3 stopped = dragon.m_20182_();
            game.play("sneak on");
            assertNull(player.m_20202_());
            assertNull(game.minecraft.f_91074_.m_20202_(), "the client's copy goes");
            assertEquals(stopped, dragon.m_20182_());
        } finally {
            game.close();
        }
    }
}
