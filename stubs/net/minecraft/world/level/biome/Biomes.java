// Stand-in for Minecraft's Biomes: the vanilla biome keys the project names (by SRG name; keys whose vanilla id is not known here carry their SRG name as id); holder gives each key one Biome per process (plain, or the data biome RegistryAccess reads for it), held by the one biome registry, which answers its tags.
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Biomes {
    /** Every key below, in declaration order. */
    public static final java.util.List<ResourceKey<Biome>> KEYS = new java.util.ArrayList<>();
    public static final ResourceKey<Biome> f_151784_ = key("f_151784_");
    public static final ResourceKey<Biome> f_151785_ = key("f_151785_");
    public static final ResourceKey<Biome> f_186753_ = key("f_186753_");
    public static final ResourceKey<Biome> f_186754_ = key("f_186754_");
    public static final ResourceKey<Biome> f_186755_ = key("f_186755_");
    public static final ResourceKey<Biome> f_186756_ = key("f_186756_");
    public static final ResourceKey<Biome> f_186757_ = key("f_186757_");
    public static final ResourceKey<Biome> f_186758_ = key("f_186758_");
    public static final ResourceKey<Biome> f_186759_ = key("f_186759_");
    public static final ResourceKey<Biome> f_186760_ = key("f_186760_");
    public static final ResourceKey<Biome> f_186761_ = key("f_186761_");
    public static final ResourceKey<Biome> f_186762_ = key("f_186762_");
    public static final ResourceKey<Biome> f_186763_ = key("f_186763_");
    public static final ResourceKey<Biome> f_186764_ = key("f_186764_");
    public static final ResourceKey<Biome> f_186765_ = key("f_186765_");
    public static final ResourceKey<Biome> f_186766_ = key("f_186766_");
    public static final ResourceKey<Biome> f_186767_ = key("f_186767_");
    public static final ResourceKey<Biome> f_186768_ = key("f_186768_");
    public static final ResourceKey<Biome> f_186769_ = key("f_186769_");
    public static final ResourceKey<Biome> f_220594_ = key("deep_dark");
    public static final ResourceKey<Biome> f_220595_ = key("mangrove_swamp");
    public static final ResourceKey<Biome> f_271432_ = key("cherry_grove");
    public static final ResourceKey<Biome> f_48148_ = key("f_48148_");
    public static final ResourceKey<Biome> f_48149_ = key("f_48149_");
    public static final ResourceKey<Biome> f_48151_ = key("f_48151_");
    public static final ResourceKey<Biome> f_48152_ = key("f_48152_");
    public static final ResourceKey<Biome> f_48157_ = key("f_48157_");
    public static final ResourceKey<Biome> f_48158_ = key("f_48158_");
    public static final ResourceKey<Biome> f_48159_ = key("f_48159_");
    public static final ResourceKey<Biome> f_48162_ = key("small_end_islands");
    public static final ResourceKey<Biome> f_48163_ = key("end_midlands");
    public static final ResourceKey<Biome> f_48164_ = key("end_highlands");
    public static final ResourceKey<Biome> f_48165_ = key("end_barrens");
    public static final ResourceKey<Biome> f_48166_ = key("f_48166_");
    public static final ResourceKey<Biome> f_48167_ = key("f_48167_");
    public static final ResourceKey<Biome> f_48168_ = key("f_48168_");
    public static final ResourceKey<Biome> f_48170_ = key("f_48170_");
    public static final ResourceKey<Biome> f_48171_ = key("f_48171_");
    public static final ResourceKey<Biome> f_48172_ = key("f_48172_");
    public static final ResourceKey<Biome> f_48174_ = key("ocean");
    public static final ResourceKey<Biome> f_48175_ = key("basalt_deltas");
    public static final ResourceKey<Biome> f_48176_ = key("f_48176_");
    public static final ResourceKey<Biome> f_48179_ = key("f_48179_");
    public static final ResourceKey<Biome> f_48182_ = key("f_48182_");
    public static final ResourceKey<Biome> f_48194_ = key("f_48194_");
    public static final ResourceKey<Biome> f_48197_ = key("f_48197_");
    public static final ResourceKey<Biome> f_48199_ = key("soul_sand_valley");
    public static final ResourceKey<Biome> f_48200_ = key("crimson_forest");
    public static final ResourceKey<Biome> f_48201_ = key("warped_forest");
    public static final ResourceKey<Biome> f_48202_ = key("plains");
    public static final ResourceKey<Biome> f_48203_ = key("desert");
    public static final ResourceKey<Biome> f_48205_ = key("forest");
    public static final ResourceKey<Biome> f_48206_ = key("f_48206_");
    public static final ResourceKey<Biome> f_48207_ = key("f_48207_");
    public static final ResourceKey<Biome> f_48208_ = key("f_48208_");
    public static final ResourceKey<Biome> f_48209_ = key("nether_wastes");
    public static final ResourceKey<Biome> f_48210_ = key("the_end");
    public static final ResourceKey<Biome> f_48211_ = key("f_48211_");
    public static final ResourceKey<Biome> f_48212_ = key("f_48212_");
    public static final ResourceKey<Biome> f_48215_ = key("f_48215_");
    public static final ResourceKey<Biome> f_48217_ = key("f_48217_");
    public static final ResourceKey<Biome> f_48222_ = key("f_48222_");
    public static final ResourceKey<Biome> f_48225_ = key("f_48225_");

    private static final Map<ResourceKey<Biome>, Holder<Biome>> HOLDERS = new HashMap<>();
    /** The biome registry of every world in this process (RegistryAccess fills it), as the biomes are one per process. */
    public static final net.minecraft.core.MappedRegistry<Biome> REGISTRY = new net.minecraft.core.MappedRegistry<>(Registries.f_256952_);

    private static ResourceKey<Biome> key(String name) { ResourceKey<Biome> k = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name)); KEYS.add(k); return k; }

    /** The plain biome behind a key (rain everywhere but the desert, the nether and the end). */
    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        return holder(key, () -> new Biome(!java.util.List.of(f_48209_, f_48203_, f_48210_, f_48162_, f_48163_, f_48164_, f_48165_).contains(key), key == f_48209_ || key == f_48203_ ? 2.0F : 0.8F));
    }

    /** The one biome behind a key in this process, made by make the first time the key is asked for (a data biome as it is read). */
    public static synchronized Holder<Biome> holder(ResourceKey<Biome> key, java.util.function.Supplier<Biome> make) {
        return HOLDERS.computeIfAbsent(key, k -> new Holder.Reference<>(REGISTRY, k, make.get()));
    }
}
