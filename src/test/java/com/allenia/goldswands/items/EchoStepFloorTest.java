package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Echo Step cast while looking down at a stone floor a few blocks ahead lands the caster on the floor, not in it. */
class EchoStepFloorTest {

    @Test
    void echoStepAtTheFloorAheadLandsOnIt() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-echo-step-floor").toFile());
        try {
            ServerPlayer player = game.player;
            for (int z = -1; z <= 8; z++) player.m_284548_().m_7731_(new BlockPos(0, 0, z), Blocks.f_50069_.m_49966_(), 3);
            ItemStack tome = TomeOfFalseRealmsItem.withSpellAdded(new ItemStack(ModItems.TOME_OF_FALSE_REALMS.get()), ModItems.ECHO_STEP.get());
            // Last cast two minutes before the world began, so Echo Step is ready at once.
            CompoundTag cooldowns = new CompoundTag();
            cooldowns.m_128356_("goldswands:echo_step", -2400L);
            tome.m_41784_().m_128365_("SpellCooldowns", cooldowns);
            assertTrue(SpellBookSlot.set(player, tome));
            game.play("/setmana 100");
            game.play("look 0 30");
            double z = player.m_20189_();
            game.play("key key.goldswands.cast_spell");
            assertTrue(player.m_20189_() > z + 1, "the caster stepped ahead from z " + z + " to " + player.m_20189_());
            assertEquals(1.0, player.m_20186_(), 1e-6, "feet on the stone floor's top");
        } finally {
            game.close();
        }
    }
}
