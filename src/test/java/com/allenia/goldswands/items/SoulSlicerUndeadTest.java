/*
 * Records every LivingHurtEvent amount through a lowest-priority listener, summons a zombified
 * piglin two blocks away, and attacks it with the Soul Slicer. The recorded list must hold exactly
 * one value: twice the player's attack-damage attribute, read before the swing. Lowest priority
 * means the amount is read after listeners at higher priorities have had their chance to change
 * it.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

/** The Soul Slicer doubles its hit on the undead: a zombie kind (a zombified piglin, which no giant replaces) takes twice the sword's damage. */
class SoulSlicerUndeadTest {

    @Test
    void soulSlicerDoublesOnAZombie() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-soul-slicer").toFile());
        try {
            List<Float> hits = new ArrayList<>();
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingHurtEvent e) -> hits.add(e.getAmount()));
            game.play("give goldswands:soul_slicer");
            // The chat reply from the summon confirms the mob exists before the attack is made.
            assertTrue(GameChat.say(game, "/summon minecraft:zombified_piglin ~ ~ ~2").contains("Summoned new"));
            game.tick(20);
            double sword = game.player.m_21133_(Attributes.f_22281_);
            game.play("attack minecraft:zombified_piglin");
            // Exactly one hurt event is allowed. A second hit, or damage to any other entity,
            // would lengthen the list and fail the check.
            assertEquals(List.of((float) (sword * 2)), hits);
        } finally {
            game.close();
        }
    }
}
