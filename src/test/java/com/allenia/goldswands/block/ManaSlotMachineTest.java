/*
 * Finds a seed whose spin wins and seeds the level with it. It then uses the Mana Slot Machine and
 * checks that mana is spent at once while the prize drops only when the last reel stops. The
 * search mirrors the machine's roll order, so the test holds only while both draw the same values
 * from the same seed.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ManaSlotMachineTest {

    @Test
    void paysTheRolledPrizeInFrontOfTheMachineWhenTheLastReelStops() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("slots").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos pos = game.player.m_20183_().m_122030_(4);
            level.m_7731_(pos, ModBlocks.MANA_SLOT_MACHINE.get().m_49966_(), 3);
            BlockState state = level.m_8055_(pos);
            // Mana is set to exactly one spin's cost, so a single use must bring it to 0.
            ManaEvents.setMana(game.player, SlotMachineRewards.MANA_COST);

            // The first seed whose spin wins, rolled the way the machine rolls it.
            long seed = 0;
            SlotMachineRewards.Result expected;
            do {
                // Seeds start at 1 and each try uses a fresh generator, so the loop stops at the
                // smallest winning seed.
                RandomSource r = RandomSource.m_216335_(++seed);
                SlotMachineRewards.Symbol a = SlotMachineRewards.rollFirst(r);
                SlotMachineRewards.Symbol b = SlotMachineRewards.rollNext(r, a, false);
                // The third reel is given the second symbol only when the first two share a match
                // key; otherwise it gets null.
                SlotMachineRewards.Symbol c = SlotMachineRewards.rollNext(r, a.matchKey().equals(b.matchKey()) ? b : null, true);
                expected = SlotMachineRewards.resolve(a, b, c, r);
            } while (!expected.hasPrize());
            level.f_46441_.m_188584_(seed);

            state.m_60734_().m_6227_(state, level, pos, game.player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
            assertEquals(0, ManaEvents.getMana(game.player));

            // REEL_STOP_TICKS[2] is the third reel's stop; two ticks short of it, the area must
            // hold no drops.
            game.tick(ManaSlotMachineBlockEntity.REEL_STOP_TICKS[2] - 2);
            assertTrue(drops(level, pos).isEmpty(), "nothing is paid while the reels turn");
            game.tick(2);
            // The payout is compared as a total item count within three blocks of the machine, not
            // stack by stack.
            assertEquals(expected.prizes().stream().mapToInt(ItemStack::m_41613_).sum(),
                    drops(level, pos).stream().mapToInt(e -> e.m_32055_().m_41613_()).sum());
        } finally {
            game.close();
        }
    }

    private static List<ItemEntity> drops(ServerLevel level, BlockPos pos) {
        return level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(3.0));
    }
}
