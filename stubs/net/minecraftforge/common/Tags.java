// Stand-in for Forge's Tags: the forge:* tag keys the project names (their contents come from data, as in the game).
package net.minecraftforge.common;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Forge's Tags holds many more keys and groups; only these exist in this stub.
 */
public class Tags {
    public static class Blocks {
        public static final TagKey<Block> COBBLESTONE = tag("cobblestone");
        public static final TagKey<Block> END_STONES = tag("end_stones");
        public static final TagKey<Block> NETHERRACK = tag("netherrack");
        public static final TagKey<Block> ORES = tag("ores");
        public static final TagKey<Block> SANDSTONE = tag("sandstone");
        public static final TagKey<Block> STONE = tag("stone");

        private static TagKey<Block> tag(String name) { return TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("forge", name)); }
    }

    public static class Items {
        public static final TagKey<Item> ENCHANTING_FUELS = tag("enchanting_fuels");
        public static final TagKey<Item> INGOTS = tag("ingots");
        public static final TagKey<Item> NUGGETS = tag("nuggets");
        public static final TagKey<Item> RAW_MATERIALS = tag("raw_materials");

        private static TagKey<Item> tag(String name) { return TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, new ResourceLocation("forge", name)); }
    }

    public static class Biomes {
        private static final ResourceKey<Registry<Biome>> BIOME = ResourceKey.m_135788_(new ResourceLocation("worldgen/biome"));
        public static final TagKey<Biome> IS_DESERT = tag("is_desert");
        public static final TagKey<Biome> IS_SNOWY = tag("is_snowy");

        private static TagKey<Biome> tag(String name) { return TagKey.m_203882_(BIOME, new ResourceLocation("forge", name)); }
    }
}
