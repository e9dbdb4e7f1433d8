/*
 * Each damageTaken call spawns a fresh villager in the overworld, gives it the listed effects,
 * hurts it once for 10 and returns the health it lost, so no case sees another's effects.
 * Amplifier 1 (level II) cuts 40% and leaves 6. Amplifier 6 (level VII) would cut 140%, but the
 * 80% cap leaves 2.
 */
package com.allenia.goldswands.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Stone Skin cuts incoming damage by 20% per level, never by more than 80%; Vulnerability adds 20% per level to what is left. */
class StoneSkinTest {

    @Test
    void stoneSkinCutsDamageUpToTheCap() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-stone-skin").toFile());
        try {
            ServerLevel level = game.server.m_129783_();
            assertEquals(6.0F, damageTaken(level, new MobEffectInstance(ModEffects.STONE_SKIN.get(), 200, 1)), 1.0E-4F);
            assertEquals(2.0F, damageTaken(level, new MobEffectInstance(ModEffects.STONE_SKIN.get(), 200, 6)), 1.0E-4F);
            // Vulnerability raises what Stone Skin leaves: 10 -> 8 -> 9.6.
            assertEquals(9.6F, damageTaken(level, new MobEffectInstance(ModEffects.STONE_SKIN.get(), 200, 0),
                    new MobEffectInstance(ModEffects.VULNERABILITY.get(), 200, 0)), 1.0E-4F);
        } finally {
            game.close();
        }
    }

    /**
     * Varargs lets a case pass one effect or several; they are applied in the order given, before
     * the hit.
     */
    private static float damageTaken(ServerLevel level, MobEffectInstance... effects) {
        LivingEntity villager = EntityType.f_20492_.m_20615_(level);
        level.m_7967_(villager);
        for (MobEffectInstance effect : effects) villager.m_7292_(effect);
        // Health is read just before the hit, so the return value is this hit's loss alone.
        float before = villager.m_21223_();
        villager.m_6469_(level.m_269111_().m_269264_(), 10.0F);
        return before - villager.m_21223_();
    }
}
