/*
 * Checks that using slimey mana goo on a frog replaces the frog with exactly one Frog Lord at full
 * health in phase 1. The lord's phase must then track its health, and each phase is read one game
 * tick after its health is set. Interactions go through the Forge interact hook, where a null
 * result means no handler acted and a non-null one means something did.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.ForgeHooks;
import org.junit.jupiter.api.Test;

/** Slimey mana goo used on a frog turns it into the Frog Lord boss, whose phase follows its health (with the step back from 3 to 2 on healing). */
class FrogLordTest {

    @Test
    void gooMakesAFrogLordWhosePhaseFollowsHealth() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-frog-lord").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel level = player.m_284548_();
            // Survival mode is set before any interaction, because the test later expects the goo
            // count in hand to fall from 2 to 1.
            player.f_8941_.m_143473_(GameType.SURVIVAL);
            Frog frog = EntityType.f_217012_.m_20615_(level);
            frog.m_6034_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
            level.m_7967_(frog);

            // Any other item leaves the frog alone.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42398_));
            // A plain item must get a null result and leave the frog alive, so the conversion is
            // tied to the goo alone.
            assertNull(ForgeHooks.onInteractEntity(player, frog, InteractionHand.MAIN_HAND));
            assertTrue(frog.m_6084_());

            // Two goo are given so one stays in hand after use, and the count of 1 can be read
            // from the main-hand stack.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SLIMEY_MANA_GOO.get(), 2));
            assertNotNull(ForgeHooks.onInteractEntity(player, frog, InteractionHand.MAIN_HAND));
            assertFalse(frog.m_6084_(), "the frog is gone");
            assertEquals(1, player.m_21205_().m_41613_(), "one goo used up");
            // Looks for lords inside the removed frog's bounding box grown by 2 blocks on every
            // side, and exactly one must be there.
            List<FrogLordEntity> lords = level.m_45976_(FrogLordEntity.class, frog.m_20191_().m_82400_(2.0));
            assertEquals(1, lords.size());
            FrogLordEntity lord = lords.get(0);
            assertEquals(FrogLordEntity.MAX_HEALTH, lord.m_21233_());
            assertEquals(1, lord.getPhase());

            // Each health set is followed by one tick before the phase is read, so the assertions
            // see the phase as it stands after an update tick. The sequence 340, 100, 110, 600
            // moves the phase 1 to 2 to 3, back to 2, then holds at 2.
            lord.m_21153_(340.0F); // under half
            game.tick(1);
            assertEquals(2, lord.getPhase());
            lord.m_21153_(100.0F); // under 15%
            game.tick(1);
            assertEquals(3, lord.getPhase());
            lord.m_21153_(110.0F); // healed back to 15% or more
            game.tick(1);
            assertEquals(2, lord.getPhase());
            lord.m_21153_(600.0F); // phase 2 never returns to 1
            game.tick(1);
            assertEquals(2, lord.getPhase());
        } finally {
            game.close();
        }
    }
}
