package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A container given a loot table rolls for a mimic (1 in 8), which turns up beside it on a later tick with that loot. */
class MimicLootTest {

    @Test
    void lootTableRollsForAMimic() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-mimic").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos chest = new BlockPos(40, 60, 40);
            for (int x = -8; x <= 8; x++)
                for (int z = -8; z <= 8; z++)
                    level.m_7731_(chest.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_(), 3);
            level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
            ResourceLocation loot = new ResourceLocation("minecraft", "chests/simple_dungeon");

            // The roll is the level's random: the table is set again, as structures set it, until a mimic comes.
            List<MimicEntity> mimics = List.of();
            for (int tries = 0; tries < 400 && mimics.isEmpty(); tries++) {
                RandomizableContainerBlockEntity.m_222766_(level, level.m_213780_(), chest, loot);
                game.tick(1);
                mimics = level.m_45976_(MimicEntity.class, new AABB(chest).m_82400_(8));
            }
            assertTrue(!mimics.isEmpty(), "a mimic came");
        } finally {
            game.close();
        }
    }
}
