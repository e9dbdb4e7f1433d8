/*
 * Holds the model layer locations the mod's entity models are defined and baked under. Each
 * constant pairs a resource location in the goldswands namespace with a layer name. The code that
 * registers a layer definition and the renderer that bakes it have to use the same constant,
 * because a location with no registered definition cannot be baked. Several entities use more than
 * one layer under a single location.
 */
package com.allenia.goldswands.client;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

/**
 * Two locations are distinct when either the resource path or the layer name differs. That lets
 * one entity path carry several separate models.
 */
public class ModModelLayers {

    /**
     * Most entries use the layer name "main" for the single body model under their path.
     */
    public static final ModelLayerLocation WILDFIRE =
            new ModelLayerLocation(new ResourceLocation("goldswands", "wildfire"), "main");

    /**
     * The crown has its own path rather than a second layer name under wildfire, so it is a
     * separate location.
     */
    public static final ModelLayerLocation WILDFIRE_CROWN =
            new ModelLayerLocation(new ResourceLocation("goldswands", "wildfire_crown"), "main");

    public static final ModelLayerLocation ANCIENT_ELECTRIC_FAE =
            new ModelLayerLocation(new ResourceLocation("goldswands", "ancient_electric_fae"), "main");

    public static final ModelLayerLocation WATER_SERPENT =
            new ModelLayerLocation(new ResourceLocation("goldswands", "water_serpent"), "main");

    public static final ModelLayerLocation ATLAS_HEARTBLOOM =
            new ModelLayerLocation(new ResourceLocation("goldswands", "atlas_heartbloom"), "main");

    public static final ModelLayerLocation ATLAS_SPRITE =
            new ModelLayerLocation(new ResourceLocation("goldswands", "atlas_sprite"), "main");

    public static final ModelLayerLocation STONEBIRD =
            new ModelLayerLocation(new ResourceLocation("goldswands", "stonebird"), "main");

    public static final ModelLayerLocation DRACOSIAN_BOAR =
            new ModelLayerLocation(new ResourceLocation("goldswands", "dracosian_boar"), "main");

    public static final ModelLayerLocation BUTTERFLY =
            new ModelLayerLocation(new ResourceLocation("goldswands", "butterfly"), "main");

    /**
     * BAABEE and BAABEE_FUR share the baabee path and differ only in layer name, giving two
     * separate models for that path.
     */
    public static final ModelLayerLocation BAABEE =
            new ModelLayerLocation(new ResourceLocation("goldswands", "baabee"), "main");
    /**
     * Renaming either layer string would separate it from its registered definition, even though
     * the path is shared.
     */
    public static final ModelLayerLocation BAABEE_FUR =
            new ModelLayerLocation(new ResourceLocation("goldswands", "baabee"), "fur");
    public static final ModelLayerLocation BAA_GUARD =
            new ModelLayerLocation(new ResourceLocation("goldswands", "baa_guard"), "main");
    public static final ModelLayerLocation BAABEE_LARVA =
            new ModelLayerLocation(new ResourceLocation("goldswands", "baabee_larva"), "main");
    public static final ModelLayerLocation QUEEN_BAABEE =
            new ModelLayerLocation(new ResourceLocation("goldswands", "queen_baabee"), "main");

    public static final ModelLayerLocation FLOATING_CLOUD =
            new ModelLayerLocation(new ResourceLocation("goldswands", "floating_cloud"), "main");

    /**
     * Paths must match the registration exactly, including underscores.
     */
    public static final ModelLayerLocation DRACOSIS =
            new ModelLayerLocation(new ResourceLocation("goldswands", "dracosis"), "main");

    public static final ModelLayerLocation SPIRIT_GUARD =
            new ModelLayerLocation(new ResourceLocation("goldswands", "spirit_guard"), "main");

    public static final ModelLayerLocation AMALGAMATION =
            new ModelLayerLocation(new ResourceLocation("goldswands", "amalgamation"), "main");

    public static final ModelLayerLocation VOID_SCAVENGER =
            new ModelLayerLocation(new ResourceLocation("goldswands", "void_scavenger"), "main");

    /**
     * All four mimic layers share the mimic path. The chest and full forms each have a matching
     * mouth layer, so each form and each mouth is its own baked model.
     */
    public static final ModelLayerLocation MIMIC_CHEST =
            new ModelLayerLocation(new ResourceLocation("goldswands", "mimic"), "chest");
    public static final ModelLayerLocation MIMIC_CHEST_MOUTH =
            new ModelLayerLocation(new ResourceLocation("goldswands", "mimic"), "chest_mouth");
    public static final ModelLayerLocation MIMIC_FULL =
            new ModelLayerLocation(new ResourceLocation("goldswands", "mimic"), "full");
    public static final ModelLayerLocation MIMIC_FULL_MOUTH =
            new ModelLayerLocation(new ResourceLocation("goldswands", "mimic"), "full_mouth");

    /**
     * Each void entity below has its own path with a single "main" layer.
     */
    public static final ModelLayerLocation VOID_KRILL =
            new ModelLayerLocation(new ResourceLocation("goldswands", "void_krill"), "main");

    public static final ModelLayerLocation ABYSSAL_MAW =
            new ModelLayerLocation(new ResourceLocation("goldswands", "abyssal_maw"), "main");

    /**
     * Changing a path or layer string here without changing its registration breaks the lookup for
     * that model.
     */
    public static final ModelLayerLocation THE_VOID =
            new ModelLayerLocation(new ResourceLocation("goldswands", "the_void"), "main");

}
