/*
 * Checks that a zombie made the player's ally by the Soul Tome's Ally Conversion never targets the
 * vexes the player then summons with the Pillager Tome. Each tome is built by tome() with a single
 * learned spell, placed in the spell book slot and cast with the cast key. The ally is then
 * watched for 100 ticks, and the test fails on the first tick its target is a vex.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A zombie turned by the Soul Tome's Ally Conversion leaves the vexes its owner summons with the Pillager Tome alone. */
class UndeadAllyVexTest {

    /**
     * Builds a tome stack whose tag holds a LearnedSpells list with only the given spell and
     * SelectedSpell 0, so casting picks that spell.
     */
    private static ItemStack tome(net.minecraft.world.item.Item item, String spell) {
        ItemStack stack = new ItemStack(item);
        ListTag spells = new ListTag();
        spells.add(StringTag.m_129297_(spell));
        CompoundTag tag = stack.m_41784_();
        tag.m_128365_("LearnedSpells", spells);
        tag.m_128405_("SelectedSpell", 0);
        return stack;
    }

    @Test
    void theAllyNeverTargetsItsOwnersVexes() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-undead-ally-vex").toFile());
        try {
            ServerPlayer player = game.player;
            for (int x = -6; x <= 6; x++) for (int z = -6; z <= 8; z++) player.m_9236_().m_46597_(player.m_20183_().m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            game.play("/setmana 100");
            assertTrue(SpellBookSlot.set(player, tome(com.allenia.goldswands.items.ModItems.SOUL_TOME.get(), "goldswands:ally_conversion")));
            // A spell never cast counts from game time 0, so let Ally Conversion's 3600-tick cooldown pass.
            game.tick(3600);
            game.play("/summon minecraft:zombie ~ ~ ~4");
            // Look angles of 0 and 0 face the player along +z, where the zombie was summoned 4
            // blocks away.
            game.play("look 0 0");
            game.play("key key.goldswands.cast_spell");
            List<Zombie> zombies = player.m_9236_().m_45976_(Zombie.class, player.m_20191_().m_82400_(16.0));
            assertEquals(1, zombies.size());
            Zombie ally = zombies.get(0);
            // The ally mark is checked in the zombie's persistent data under the owner tag.
            assertTrue(ally.getPersistentData().m_128403_(UndeadAllyUtil.OWNER_TAG), "the zombie is the player's ally");

            assertTrue(SpellBookSlot.set(player, tome(com.allenia.goldswands.items.ModItems.PILLAGER_TOME.get(), "goldswands:summon_vexes")));
            game.play("key key.goldswands.cast_spell");
            List<Vex> vexes = player.m_9236_().m_45976_(Vex.class, player.m_20191_().m_82400_(16.0));
            // The Summon Vexes cast must have produced exactly three vexes within 16 blocks.
            assertEquals(3, vexes.size());

            // The target is read after every single tick, so even a brief switch to a vex fails
            // the test.
            for (int t = 0; t < 100; t++) {
                game.play("tick");
                LivingEntity target = ally.m_5448_();
                assertFalse(target instanceof Vex, "tick " + t + ": the ally went after its owner's vex");
            }
        } finally {
            game.close();
        }
    }
}
