package com.allenia.goldswands.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The Atlas Tree's landing spawner, set by the mod's own build, spawns its mob while the player stands by; in peaceful the mob's registered Monster rule stops it. */
class AtlasTreeSpawnerTest {

    @Test
    void landingSpawnerSpawnsItsMob() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-spawner").toFile());
        try {
            assertNotNull(spawnUntil(game, 4000), "nothing came from the spawner");
        } finally {
            game.close();
        }
    }

    @Test
    void peacefulStopsTheSpawn() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-spawner").toFile());
        try {
            game.player.m_20194_().m_129827_(Difficulty.PEACEFUL, true);
            // With every spot refused the spawner tries again each tick, four spots at a time.
            assertEquals(null, spawnUntil(game, 400));
        } finally {
            game.close();
        }
    }

    /** Lets the mod build the sky realm's nearest Atlas Tree, stands at its first spawner and ticks until a new mob of its type is near it (or the ticks run out). */
    private static Entity spawnUntil(LocalGame game, int ticks) {
        game.play("/execute in goldswands:sky_realm run tp @s 0 120 0");
        ServerLevel sky = game.player.m_284548_();
        BlockPos tree = AtlasTreeGeneration.findNearest(sky, game.player.m_20183_());
        // The stand-in generates no terrain: one block gives the tree the ground it is built on.
        sky.m_7731_(new BlockPos(tree.m_123341_(), 100, tree.m_123343_()), Blocks.f_50069_.m_49966_(), 3);
        game.play("/tp @s " + tree.m_123341_() + " 101 " + tree.m_123343_());
        game.play("tick 81");

        SpawnerBlockEntity spawner = null;
        for (int y = 101; spawner == null && y < 200; y++)
            for (int dx = -5; spawner == null && dx <= 5; dx++)
                for (int dz = -5; spawner == null && dz <= 5; dz++)
                    if (sky.m_7702_(new BlockPos(tree.m_123341_() + dx, y, tree.m_123343_() + dz)) instanceof SpawnerBlockEntity be) spawner = be;
        assertNotNull(spawner);
        BlockPos at = spawner.m_58899_();
        String id = spawner.m_59801_().save(new CompoundTag()).m_128469_("SpawnData").m_128469_("entity").m_128461_("id");
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
        Set<Entity> before = new HashSet<>();
        sky.m_8583_().forEach(before::add);

        game.play("/tp @s " + at.m_123341_() + " " + at.m_123342_() + " " + at.m_123343_());
        for (int t = 0; t < ticks; t += 20) {
            game.play("tick 20");
            for (Entity e : sky.m_8583_())
                if (!before.contains(e) && e.m_6095_() == type && e.m_20275_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5) < 8 * 8) return e;
        }
        return null;
    }
}
