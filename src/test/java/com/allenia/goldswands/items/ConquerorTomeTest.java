/*
 * Puts a Conqueror's Grimoire holding Sonic Boom into the player's spell book slot and places a
 * villager 4 blocks straight ahead. It then casts twice. The first cast checks the damage and the
 * reduced mana cost. The second shows that the reduced cooldown has run out after 305 ticks.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Sonic Boom cast from the Conqueror's Grimoire hits the mob in sight for 10 at a third of its mana and cooldown. */
class ConquerorTomeTest {

    @Test
    void sonicBoomAtAThirdOfCostAndCooldown() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-conqueror").toFile());
        try {
            ServerPlayer player = game.player;
            assertTrue(SpellBookSlot.set(player, ConquerorTomeItem.withSpellAdded(new ItemStack(ModItems.CONQUEROR_TOME.get()), ModItems.SONIC_BOOM.get())));
            // Pitch 0 and yaw 0 look level along +z, the axis the villager is placed on.
            player.m_146926_(0.0F);
            player.m_146922_(0.0F);
            LivingEntity villager = EntityType.f_20492_.m_20615_(player.m_9236_());
            villager.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 4);
            player.m_9236_().m_7967_(villager);
            player.m_9236_().m_46597_(villager.m_20183_().m_7495_(), Blocks.f_50069_.m_49966_()); // ground, so it stays in sight
            // The 900 ticks are the spell's full cooldown, so a spell that was never cast is
            // ready.
            game.tick(900);

            game.play("key key.goldswands.cast_spell");
            // Health must drop by exactly 10 from the villager's maximum.
            assertEquals(villager.m_21233_() - 10.0F, villager.m_21223_(), 1.0E-4F);
            // The full cost of 20 is cut to a third and rounded down by integer division to 6, so
            // 25 mana falls to 19.
            assertEquals(25 - 20 / 3, ManaEvents.getMana(player));

            // 900 ticks cut to 300: ready again shortly after.
            game.tick(305);
            // Mana is reset to 25, so a second cast that works shows the same 19 as the first.
            game.play("/setmana 25");
            game.play("key key.goldswands.cast_spell");
            // If the cast were still cooling down, mana would stay at 25.
            assertEquals(25 - 20 / 3, ManaEvents.getMana(player));
        } finally {
            game.close();
        }
    }
}
