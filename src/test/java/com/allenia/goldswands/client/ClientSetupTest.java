package com.allenia.goldswands.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.client.renderer.ManaiteArmorGlowLayer;
import com.allenia.goldswands.client.renderer.ManaiteToolGlowLayer;
import com.allenia.goldswands.client.renderer.RefinedManaiteArmorGlowLayer;
import com.allenia.goldswands.client.renderer.WildfireCrownLayer;
import com.allenia.goldswands.client.skycape.SkyCapeLayer;
import com.allenia.goldswands.entity.ModEntities;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.LocalGame;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import org.junit.jupiter.api.Test;

/**
 * The client setup leaves every mod entity with a renderer, both player skins with the mod's five
 * layers (the spear's in-hand layer replacing the vanilla one), the radial menu drawn above every other HUD layer and the
 * mod's five key mappings bound in the options.
 */
class ClientSetupTest {

    @Test
    void renderersLayersOverlayAndKeysAreRegistered() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-client-setup").toFile());
        try {
            var dispatcher = game.minecraft.m_91290_();
            ModEntities.ENTITY_TYPES.getEntries().forEach(type ->
                    assertNotNull(dispatcher.renderers.get(type.get()), type.getId().toString()));

            for (String skin : List.of("default", "slim")) {
                var field = LivingEntityRenderer.class.getDeclaredField("f_115291_");
                field.setAccessible(true);
                List<?> layers = (List<?>) field.get(dispatcher.getSkinMap().get(skin));
                // One of each mod layer, the spear in-hand layer in place of the vanilla one, whichever handler ran first.
                for (Class<?> kind : List.of(ManaiteArmorGlowLayer.class, RefinedManaiteArmorGlowLayer.class, ManaiteToolGlowLayer.class,
                        WildfireCrownLayer.class, SkyCapeLayer.class, ManaiteSpearInHandLayer.class)) {
                    assertEquals(1, layers.stream().filter(kind::isInstance).count(), skin + " " + kind.getSimpleName());
                }
                assertEquals(2, layers.stream().filter(ItemInHandLayer.class::isInstance).count(), skin);
            }

            var overlays = GuiOverlayManager.getOverlays();
            assertEquals(new ResourceLocation("goldswands", "radial_spell_menu"), overlays.get(overlays.size() - 1).id());

            List<String> keys = Arrays.stream(game.minecraft.f_91066_.f_92059_).map(KeyMapping::m_90860_).toList();
            for (String name : List.of("radial_menu", "swap_spell_book", "cast_spell", "mana_burst", "dragon_breath")) {
                assertTrue(keys.contains("key.goldswands." + name), name);
            }
        } finally {
            game.close();
        }
    }
}
