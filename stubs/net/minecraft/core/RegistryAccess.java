// Stand-in for Minecraft's RegistryAccess: the registries of a world by key; built-in ones come from BuiltInRegistries, biomes from Biomes' one registry, other data-driven ones are created on first use; the game's own damage types (DamageTypes) are registered, and damage types, armour trim materials, ore and tree configured features and placed features are read from data/<namespace>/damage_type, trim_material and worldgen/ on the class path (placements kept unread).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return m_175515_(key); }

    interface Frozen extends RegistryAccess {}

    /** A world's registries: the built-in ones plus one MappedRegistry per other key, made on first use. */
    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

        public ImmutableRegistryAccess() {
            for (Registry<?> r : new Registry<?>[] {BuiltInRegistries.f_257033_, BuiltInRegistries.f_256975_, BuiltInRegistries.f_256974_,
                    BuiltInRegistries.f_256876_, BuiltInRegistries.f_256780_, BuiltInRegistries.f_257034_, BuiltInRegistries.f_256894_})
                registries.put(r.m_123023_(), r);
            registries.put(Registries.f_256952_, net.minecraft.world.level.biome.Biomes.REGISTRY);
            loadData();
            loadBiomes();
            loadFeatures();
        }
        /** Fills the biome registry: the vanilla biomes whose ids are known here, then every data/<namespace>/worldgen/biome/<name>.json (precipitation and temperature kept), each the one biome Biomes holds for its key. */
        private void loadBiomes() {
            MappedRegistry<net.minecraft.world.level.biome.Biome> biomes = (MappedRegistry<net.minecraft.world.level.biome.Biome>) this.<net.minecraft.world.level.biome.Biome>m_175515_(Registries.f_256952_);
            for (ResourceKey<net.minecraft.world.level.biome.Biome> key : net.minecraft.world.level.biome.Biomes.KEYS)
                if (!key.m_135782_().m_135815_().startsWith("f_")) biomes.m_255290_(key, net.minecraft.world.level.biome.Biomes.holder(key).m_203334_());
            ResourceManager.listJson("data", "worldgen/biome").forEach((id, json) -> {
                JsonObject o = json.getAsJsonObject();
                ResourceKey<net.minecraft.world.level.biome.Biome> key = ResourceKey.m_135785_(Registries.f_256952_, id);
                // The same biome the levels find by this id (Biomes.holder), read once per process as the vanilla ones are made once.
                biomes.m_255290_(key, net.minecraft.world.level.biome.Biomes.holder(key, () -> new net.minecraft.world.level.biome.Biome(
                        GsonHelper.m_13855_(o, "has_precipitation", true), GsonHelper.m_13820_(o, "temperature", 0.8F))).m_203334_());
            });
            // Vanilla's data tag #minecraft:is_overworld, as far as its biomes are known here.
            biomes.bindTag(net.minecraft.tags.TagKey.m_203882_(Registries.f_256952_, new net.minecraft.resources.ResourceLocation("is_overworld")), java.util.stream.Stream.of(
                    net.minecraft.world.level.biome.Biomes.f_48202_, net.minecraft.world.level.biome.Biomes.f_48205_, net.minecraft.world.level.biome.Biomes.f_48203_, net.minecraft.world.level.biome.Biomes.f_48174_,
                    net.minecraft.world.level.biome.Biomes.f_220594_, net.minecraft.world.level.biome.Biomes.f_220595_, net.minecraft.world.level.biome.Biomes.f_271432_)
                    .map(k -> net.minecraft.world.level.biome.Biomes.holder(k).m_203334_()).toList());
        }
        /** Fills the data-driven registries the mod ships data for (damage types, after the game's own, and armour trim materials). */
        private void loadData() {
            MappedRegistry<DamageType> damage = (MappedRegistry<DamageType>) this.<DamageType>m_175515_(Registries.f_268580_);
            // The game's own damage types first (its vanilla pack's): message id its id's path, exhaustion 0.1.
            for (ResourceKey<DamageType> key : net.minecraft.world.damagesource.DamageTypes.VANILLA)
                damage.m_255290_(key, new DamageType(key.m_135782_().m_135815_(), 0.1F));
            ResourceManager.listJson("data", "damage_type").forEach((id, json) -> {
                JsonObject o = json.getAsJsonObject();
                damage.m_255290_(ResourceKey.m_135785_(Registries.f_268580_, id), new DamageType(GsonHelper.m_13906_(o, "message_id"), GsonHelper.m_13820_(o, "exhaustion", 0.0F)));
            });
            MappedRegistry<TrimMaterial> trims = (MappedRegistry<TrimMaterial>) this.<TrimMaterial>m_175515_(ArmorTrim.MATERIALS);
            ResourceManager.listJson("data", "trim_material").forEach((id, json) -> {
                JsonObject o = json.getAsJsonObject();
                Holder<net.minecraft.world.item.Item> ingredient = BuiltInRegistries.f_257033_.m_203636_(ResourceKey.m_135785_(Registries.f_256913_, new net.minecraft.resources.ResourceLocation(GsonHelper.m_13906_(o, "ingredient")))).orElse(null);
                if (ingredient == null) return; // an unknown ingredient item: the material is left out, as the game rejects it
                trims.m_255290_(ResourceKey.m_135785_(ArmorTrim.MATERIALS, id), new TrimMaterial(GsonHelper.m_13906_(o, "asset_name"), ingredient,
                        o.get("item_model_index").getAsFloat(), net.minecraft.network.chat.Component.Serializer.m_130691_(o.get("description"))));
            });
        }
        /** Reads data/<namespace>/worldgen/configured_feature (type minecraft:ore: block-match targets and size; minecraft:tree: its trunk, foliage and dirt blocks, trunk heights and foliage radius, either placer read as the plain one) and worldgen/placed_feature naming them. */
        private void loadFeatures() {
            MappedRegistry<net.minecraft.world.level.levelgen.feature.ConfiguredFeature<?, ?>> configured = (MappedRegistry<net.minecraft.world.level.levelgen.feature.ConfiguredFeature<?, ?>>) this.<net.minecraft.world.level.levelgen.feature.ConfiguredFeature<?, ?>>m_175515_(Registries.f_256911_);
            ResourceManager.listJson("data", "worldgen/configured_feature").forEach((id, json) -> {
                JsonObject o = json.getAsJsonObject(), config = o.getAsJsonObject("config");
                if ("minecraft:tree".equals(GsonHelper.m_13906_(o, "type"))) {
                    var trunk = block(config.getAsJsonObject("trunk_provider").getAsJsonObject("state").get("Name").getAsString());
                    var foliage = block(config.getAsJsonObject("foliage_provider").getAsJsonObject("state").get("Name").getAsString());
                    var dirt = block(config.getAsJsonObject("dirt_provider").getAsJsonObject("state").get("Name").getAsString());
                    if (trunk == null || foliage == null || dirt == null) return;
                    JsonObject trunkPlacer = config.getAsJsonObject("trunk_placer"), foliagePlacer = config.getAsJsonObject("foliage_placer");
                    configured.m_255290_(ResourceKey.m_135785_(Registries.f_256911_, id), new net.minecraft.world.level.levelgen.feature.ConfiguredFeature<>(net.minecraft.world.level.levelgen.feature.Feature.f_65760_,
                            new net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration.TreeConfigurationBuilder(
                                    net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider.m_191382_(trunk),
                                    new net.minecraft.world.level.levelgen.feature.trunkplacers.StraightTrunkPlacer(GsonHelper.m_13927_(trunkPlacer, "base_height"), GsonHelper.m_13927_(trunkPlacer, "height_rand_a"), GsonHelper.m_13927_(trunkPlacer, "height_rand_b")),
                                    net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider.m_191382_(foliage),
                                    new net.minecraft.world.level.levelgen.feature.foliageplacers.BlobFoliagePlacer(net.minecraft.util.valueproviders.ConstantInt.m_146483_(GsonHelper.m_13927_(foliagePlacer, "radius")),
                                            net.minecraft.util.valueproviders.ConstantInt.m_146483_(GsonHelper.m_13927_(foliagePlacer, "offset")), GsonHelper.m_13927_(foliagePlacer, "height")),
                                    null /* no feature size: the plain tree does not use it */).dirt(net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider.m_191382_(dirt)).m_68251_()));
                    return;
                }
                if (!"minecraft:ore".equals(GsonHelper.m_13906_(o, "type"))) return;
                java.util.List<net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration.TargetBlockState> targets = new java.util.ArrayList<>();
                for (com.google.gson.JsonElement t : config.getAsJsonArray("targets")) {
                    JsonObject target = t.getAsJsonObject();
                    var match = block(target.getAsJsonObject("target").get("block").getAsString());
                    var ore = block(target.getAsJsonObject("state").get("Name").getAsString());
                    if (match == null || ore == null) return; // a block not registered (yet): the feature is not read, as the game drops an entry it cannot read
                    targets.add(new net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration.TargetBlockState(match, ore.m_49966_()));
                }
                configured.m_255290_(ResourceKey.m_135785_(Registries.f_256911_, id), new net.minecraft.world.level.levelgen.feature.ConfiguredFeature<>(
                        net.minecraft.world.level.levelgen.feature.Feature.ORE, new net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration(targets, GsonHelper.m_13927_(config, "size"))));
            });
            MappedRegistry<net.minecraft.world.level.levelgen.placement.PlacedFeature> placed = (MappedRegistry<net.minecraft.world.level.levelgen.placement.PlacedFeature>) this.<net.minecraft.world.level.levelgen.placement.PlacedFeature>m_175515_(Registries.f_256988_);
            ResourceManager.listJson("data", "worldgen/placed_feature").forEach((id, json) -> {
                var feature = configured.m_203636_(ResourceKey.m_135785_(Registries.f_256911_, new net.minecraft.resources.ResourceLocation(GsonHelper.m_13906_(json.getAsJsonObject(), "feature"))));
                if (feature.isPresent()) placed.m_255290_(ResourceKey.m_135785_(Registries.f_256988_, id), new net.minecraft.world.level.levelgen.placement.PlacedFeature((Holder<net.minecraft.world.level.levelgen.feature.ConfiguredFeature<?, ?>>) (Holder<?>) feature.get(), java.util.List.of()));
            });
        }
        private static net.minecraft.world.level.block.Block block(String id) {
            return BuiltInRegistries.f_256975_.m_7745_(new net.minecraft.resources.ResourceLocation(id));
        }
        @SuppressWarnings("unchecked")
        @Override public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.of((Registry<E>) registries.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<Registry<E>>) k)));
        }
    }
}
