/*
 * Builds a bare server and overworld level by hand, with no game running, and makes a villager in
 * it. It gives the villager Resistance at amplifier 3 for 200 ticks and hurts it once for 10. The
 * health lost must match 10 times ResistanceCurve.damageMultiplier(3) within 1e-4.
 */
package com.allenia.goldswands.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import org.junit.jupiter.api.Test;

/** The Resistance mixin makes a hurt entity lose damage scaled by ResistanceCurve instead of vanilla's 20% per level. */
class ResistanceCurveMixinTest {

    @Test
    void resistanceScalesDamageAlongTheCurve() throws Exception {
        Path dir = Files.createTempDirectory("goldswands-resistance");
        MinecraftServer server = new MinecraftServer(dir, new RegistryAccess.ImmutableRegistryAccess());
        ServerLevel level = new ServerLevel(server, Level.f_46428_, 0L, dir.toFile(),
                new ChunkGenerator(new MultiNoiseBiomeSource(List.of())), new RandomState(0L), new ChunkGeneratorStructureState(0L));
        LivingEntity villager = EntityType.f_20492_.m_20615_(level);
        // Amplifier 3 is level IV, and the multiplier below is asked for with the same 3, so the
        // effect and the expected value describe the same level.
        villager.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 3));
        // Health is read right before the hit, so only that one hit's loss is measured.
        float before = villager.m_21223_();

        villager.m_6469_(level.m_269111_().m_269264_(), 10.0F);

        // Resistance IV: vanilla would leave 2 damage, the curve about 7.13.
        assertEquals(10.0F * ResistanceCurve.damageMultiplier(3), before - villager.m_21223_(), 1.0E-4F);
    }
}
