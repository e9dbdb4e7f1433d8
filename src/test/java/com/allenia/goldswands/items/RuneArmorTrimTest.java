package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Boots trimmed with a rune give that rune's effect: earth gives Speed; sculk muffles the sprint. */
class RuneArmorTrimTest {

    @Test
    void runeTrimmedBootsGiveTheirEffect() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-rune-trim").toFile());
        try {
            ServerPlayer player = game.player;
            assertTrue(new ItemStack(ModItems.EARTH_RUNE.get()).m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "trim_materials"))));

            player.m_8061_(EquipmentSlot.FEET, trimmed("goldswands:earth_rune"));
            game.tick(2);
            assertTrue(player.m_21023_(MobEffects.f_19596_), "earth rune boots give Speed");

            player.m_6858_(true);
            assertTrue(player.m_5843_());
            player.m_8061_(EquipmentSlot.FEET, trimmed("goldswands:sculk_rune"));
            assertFalse(player.m_5843_(), "sculk rune boots leave no sprint particles");
        } finally {
            game.close();
        }
    }

    private static ItemStack trimmed(String material) {
        ItemStack boots = new ItemStack(ModItems.TNT_BOOTS.get());
        CompoundTag trim = new CompoundTag();
        trim.m_128359_("material", material);
        trim.m_128359_("pattern", "minecraft:sentry");
        boots.m_41784_().m_128365_("Trim", trim);
        return boots;
    }
}
