// Stand-in for Minecraft's BlockTags: the block tag keys the project names, each under its game id (DIRT and ICE are the same keys by their official names); their contents are the game's tag data (data/minecraft/tags/blocks), as far as the stand-in registers the blocks, bound by the tag loader.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BlockTags {
    public static final TagKey<Block> f_13029_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "sand"));
    public static final TagKey<Block> f_13035_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "leaves"));
    public static final TagKey<Block> f_13041_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "flowers"));
    public static final TagKey<Block> f_13047_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "ice"));
    public static final TagKey<Block> f_13061_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "base_stone_overworld"));
    public static final TagKey<Block> f_13062_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "base_stone_nether"));
    public static final TagKey<Block> f_13070_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "wither_immune"));
    public static final TagKey<Block> f_13073_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "crops"));
    public static final TagKey<Block> f_13076_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "fire"));
    public static final TagKey<Block> f_13090_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "planks"));
    public static final TagKey<Block> f_13104_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "saplings"));
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "logs"));
    public static final TagKey<Block> f_144266_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "stone_ore_replaceables"));
    public static final TagKey<Block> f_144267_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "deepslate_ore_replaceables"));
    public static final TagKey<Block> f_144274_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "dirt"));
    public static final TagKey<Block> f_144279_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "snow"));
    public static final TagKey<Block> f_144282_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "mineable/pickaxe"));
    public static final TagKey<Block> f_144283_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "mineable/shovel"));
    public static final TagKey<Block> f_144286_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "needs_stone_tool"));
    public static final TagKey<Block> f_184228_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "animals_spawnable_on"));
    public static final TagKey<Block> f_198156_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "terracotta"));
    public static final TagKey<Block> f_215823_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "sculk_replaceable"));
    public static final TagKey<Block> f_278394_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "replaceable_by_trees"));
    /**
     * The game's class declares each tag once, under a single naming, so in this stub alone the
     * same key is reachable through both fields.
     */
    public static final TagKey<Block> DIRT = f_144274_, ICE = f_13047_;
}
