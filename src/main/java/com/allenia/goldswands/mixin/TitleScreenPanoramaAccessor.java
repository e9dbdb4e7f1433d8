package com.allenia.goldswands.mixin;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.PanoramaRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a setter for the panorama field on {@link TitleScreen} so it can be
 * replaced with a custom renderer.
 */
@Mixin(TitleScreen.class)
public interface TitleScreenPanoramaAccessor {
    @Accessor("panorama")
    @Mutable
    void goldswands$setPanorama(PanoramaRenderer panorama);
}
