package com.allenia.goldswands.client;

import com.allenia.goldswands.mixin.TitleScreenPanoramaAccessor;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.PanoramaRenderer;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rolls a fresh panorama from the available pool each time the title screen is
 * initialised, and swaps the renderer on the live {@link TitleScreen} via
 * {@link TitleScreenPanoramaAccessor}.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT)
public class TitlePanoramaEvents {
    private static final Logger LOG = LoggerFactory.getLogger("GoldsWandsPanorama");

    /** Ensures the pool size is only logged when it changes, not on every menu visit. */
    private static int lastReportedPoolSize = -1;

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof TitleScreen titleScreen)) {
            return;
        }
        int poolSize = TitlePanoramas.poolSize();
        if (poolSize != lastReportedPoolSize) {
            lastReportedPoolSize = poolSize;
            LOG.info("Main menu panorama pool: {} set(s) in rotation", poolSize);
        }
        if (poolSize <= 1) {
            return; // only the default set is available
        }
        PanoramaRenderer chosen = new PanoramaRenderer(TitlePanoramas.pickRandom(RandomSource.m_216327_()));
        ((TitleScreenPanoramaAccessor) titleScreen).goldswands$setPanorama(chosen);
    }
}
