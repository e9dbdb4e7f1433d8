/*
 * Starts a full game in a new temporary folder and checks, one by one, what loading should have
 * set up: the mod's main class instance, an item registry entry, a client key mapping, a command
 * node, an accessor interface on a game class, and a non-empty JEI plugin list. It then runs
 * setmana as the game's player and reads the result back through the mana capability.
 */
package com.allenia.goldswands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.client.ModKeyBindings;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mixin.BlockEntityTypeValidBlocksAccessor;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Boots the mod as the start does (loader, integrated server, one operator) and checks what the loading put in place. */
class StartTest {

    @Test
    void loadsTheModAsTheStartDoes() throws Exception {
        // A fresh temporary directory for each run means the game starts with nothing left over
        // from earlier runs.
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-start").toFile());

        assertInstanceOf(GoldsWands.class, game.mod.mod());
        assertEquals(ModItems.EARTH_TOME.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation(GoldsWands.MODID, "earth_tome")));
        assertTrue(List.of(game.minecraft.f_91066_.f_92059_).contains(ModKeyBindings.CAST_SPELL), "client subscriber registered the key mappings");
        assertNotNull(game.server.m_129892_().m_82094_().getRoot().getChild("setmana"), "commands registered");
        // The accessor interface can only be assignable from BlockEntityType if a mixin added it
        // to that class while it was loaded.
        assertTrue(BlockEntityTypeValidBlocksAccessor.class.isAssignableFrom(BlockEntityType.class), "mixins applied");
        assertFalse(game.mod.jei().isEmpty(), "JEI plugin loaded");

        game.play("/setmana 40");
        // If the player has no mana capability, orElseThrow fails the test; the expected 40 is the
        // value passed to setmana just above.
        assertEquals(40, game.player.getCapability(ManaCapabilityProvider.MANA).orElseThrow(IllegalStateException::new).getMaxMana());
    }
}
