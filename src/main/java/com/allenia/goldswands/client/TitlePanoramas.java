package com.allenia.goldswands.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

/**
 * Rotation for the main-menu panorama.
 *
 * <p>The pool holds the vanilla panorama plus every
 * {@code goldswands:textures/gui/title/background/panoramaN/panorama} set
 * (N from 2 to 32) found in the loaded resources. A {@link CubeMap} for a
 * randomly chosen set is handed out each time the title screen opens.</p>
 */
public final class TitlePanoramas {
    private static final int MAX_EXTRA_SETS = 32;
    private static final String BACKGROUND_PATH = "textures/gui/title/background/";

    private static final Map<ResourceLocation, CubeMap> CUBE_MAPS = new HashMap<>();

    private TitlePanoramas() {}

    /** A cube map for a randomly chosen panorama set (cached, built lazily). */
    public static CubeMap pickRandom(RandomSource random) {
        List<ResourceLocation> pool = discover();
        ResourceLocation base = pool.get(random.m_188503_(pool.size()));
        return CUBE_MAPS.computeIfAbsent(base, CubeMap::new);
    }

    /** How many panorama sets are currently available to the rotation. */
    public static int poolSize() {
        return discover().size();
    }

    private static List<ResourceLocation> discover() {
        List<ResourceLocation> bases = new ArrayList<>();
        bases.add(new ResourceLocation("minecraft", BACKGROUND_PATH + "panorama"));
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            return bases; // no client yet
        }
        ResourceManager resources = minecraft.m_91098_();
        for (int set = 2; set <= MAX_EXTRA_SETS; set++) {
            ResourceLocation base = new ResourceLocation("goldswands",
                    BACKGROUND_PATH + "panorama" + set + "/panorama");
            // Probe the first face to see whether the set is present.
            if (resources.m_213713_(base.m_247449_(base.m_135815_() + "_0.png")).isPresent()) {
                bases.add(base);
            }
        }
        return bases;
    }
}
