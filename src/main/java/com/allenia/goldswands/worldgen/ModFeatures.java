/*
 * Declares the mod's world-generation features under the "goldswands" namespace as
 * RegistryObjects, while the DeferredRegister holds back building each feature until Forge fires
 * the feature registry event. None of these features takes configuration, so every constructor
 * receives the same NoneFeatureConfiguration.f_67815_ codec. register must be called with the mod
 * event bus; until the registry event has run, the entries hold no feature.
 */
package com.allenia.goldswands.worldgen;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Custom world-generation features of the mod. */
public class ModFeatures {
    /**
     * Every field below is a static initialiser, so all entries are added here as soon as the
     * class loads, which always happens before register can attach this register to the bus.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "goldswands");

    /**
     * The string is the registry path, so the full id is goldswands:floating_island; renaming the
     * path changes the id that anything referring to this feature must use.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FLOATING_ISLAND =
            FEATURES.register("floating_island", () -> new FloatingIslandFeature(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> DECAYED_TREE =
            FEATURES.register("decayed_tree", () -> new DecayedTreeFeature(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> ICE_SHARDS =
            FEATURES.register("ice_shards", () -> new IceShardFeature(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> HIGH_ALTITUDE_SKY_IMPRINT =
            FEATURES.register("high_altitude_sky_imprint",
                    () -> new HighAltitudeSkyImprintFeature(NoneFeatureConfiguration.f_67815_));

    /**
     * END_SHARD through DRAGON_RIBCAGE build nested classes of EndTerrainFeatures; each supplier
     * makes a new instance only when the registry event calls it.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> END_SHARD =
            FEATURES.register("end_shard", () -> new EndTerrainFeatures.Shard(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> DEAD_CHORUS =
            FEATURES.register("dead_chorus", () -> new EndTerrainFeatures.DeadChorus(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> VOID_SCAR =
            FEATURES.register("void_scar", () -> new EndTerrainFeatures.VoidScar(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> PURPUR_RUBBLE =
            FEATURES.register("purpur_rubble", () -> new EndTerrainFeatures.PurpurRubble(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> CRYSTAL_HUSK =
            FEATURES.register("crystal_husk", () -> new EndTerrainFeatures.CrystalHusk(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> DRAGON_RIBCAGE =
            FEATURES.register("dragon_ribcage", () -> new EndTerrainFeatures.Ribcage(NoneFeatureConfiguration.f_67815_));

    /**
     * VOID_WELL through ABANDONED_MAGE_CAMP come from EndStructureFeatures; field, id and class
     * names do not always match (OBSERVATORY_RUINS registers observatory_ruins with
     * ObservatoryRuin), so go by the string.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> VOID_WELL =
            FEATURES.register("void_well", () -> new EndStructureFeatures.VoidWell(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> FALLEN_GATEWAY =
            FEATURES.register("fallen_gateway", () -> new EndStructureFeatures.FallenGateway(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> OBSERVATORY_RUINS =
            FEATURES.register("observatory_ruins",
                    () -> new EndStructureFeatures.ObservatoryRuin(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> ABANDONED_MAGE_CAMP =
            FEATURES.register("abandoned_mage_camp",
                    () -> new EndStructureFeatures.MageCamp(NoneFeatureConfiguration.f_67815_));

    /**
     * Only FEATURES is attached here; the structure and processor types in ModStructures need
     * their own register call.
     */
    public static void register(IEventBus modBus) {
        FEATURES.register(modBus);
    }
}
