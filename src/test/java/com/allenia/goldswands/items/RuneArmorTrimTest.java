/*
 * Builds TNT boots with a trim compound naming a rune as the material and sentry as the pattern,
 * equips them in the feet slot, and ticks the game so the trim effects can apply. The first test
 * checks that the earth rune is in the trim-materials item tag and that earth-trimmed boots give
 * Speed. It then checks that switching to sculk-trimmed boots turns the sprint-particle check
 * false. The second test places lava beside stone, checks that fire-trimmed boots change the lava
 * into another block, then removes the boots and waits for the lava to return. Each test uses its
 * own game in a fresh temp directory.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Boots trimmed with a rune give that rune's effect: earth gives Speed; sculk muffles the sprint. */
class RuneArmorTrimTest {

    @Test
    void runeTrimmedBootsGiveTheirEffect() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-rune-trim").toFile());
        try {
            ServerPlayer player = game.player;
            // Without this item tag the rune would not count as a trim material, so the data is
            // checked before any effect is tested.
            assertTrue(new ItemStack(ModItems.EARTH_RUNE.get()).m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "trim_materials"))));

            player.m_8061_(EquipmentSlot.FEET, trimmed("goldswands:earth_rune"));
            game.tick(2);
            assertTrue(player.m_21023_(MobEffects.f_19596_), "earth rune boots give Speed");

            // The flag is set and read as true while the earth-trimmed boots are still worn, so
            // the later false can only come from the sculk trim.
            player.m_6858_(true);
            assertTrue(player.m_5843_());
            player.m_8061_(EquipmentSlot.FEET, trimmed("goldswands:sculk_rune"));
            assertFalse(player.m_5843_(), "sculk rune boots leave no sprint particles");
        } finally {
            game.close();
        }
    }

    @Test
    void lavaWalkedByFireRuneBootsTurnsBackOnceTheBootsComeOff() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-rune-trim-lava").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel level = player.m_284548_();
            BlockPos lava = new BlockPos(2, 0, 0);
            // Stone goes at the origin and lava two blocks along x. Flag 3 is the usual setting
            // that both updates neighbours and notifies clients.
            level.m_7731_(new BlockPos(0, 0, 0), Blocks.f_50069_.m_49966_(), 3);
            level.m_7731_(lava, Blocks.f_49991_.m_49966_(), 3);

            player.m_8061_(EquipmentSlot.FEET, trimmed("goldswands:fire_rune"));
            game.tick(2);
            assertFalse(level.m_8055_(lava).m_60713_(Blocks.f_49991_), "fire rune boots make the lava walkable");

            // Equipping the empty stack takes the boots off.
            player.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
            // The walkway gets 120 ticks to revert. A shorter revert timer would still pass; a
            // longer one would fail.
            game.tick(120);
            assertTrue(level.m_8055_(lava).m_60713_(Blocks.f_49991_), "the walkway turns back to lava: " + level.m_8055_(lava));
        } finally {
            game.close();
        }
    }

    /**
     * Puts the trim compound under the boots' "Trim" tag with a material and a pattern id. The
     * material is whatever the caller passes; the pattern is always minecraft:sentry.
     */
    private static ItemStack trimmed(String material) {
        ItemStack boots = new ItemStack(ModItems.TNT_BOOTS.get());
        CompoundTag trim = new CompoundTag();
        trim.m_128359_("material", material);
        trim.m_128359_("pattern", "minecraft:sentry");
        boots.m_41784_().m_128365_("Trim", trim);
        return boots;
    }
}
