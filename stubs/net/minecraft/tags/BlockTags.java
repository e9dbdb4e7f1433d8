// Stand-in for Minecraft's BlockTags: the block tag keys the project names. No vanilla tag data ships here, so these tags hold what the registry binds to them; keys not known by their game id are named after their field.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BlockTags {
    public static final TagKey<Block> DIRT = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "dirt"));
    public static final TagKey<Block> ICE = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "ice"));
    public static final TagKey<Block> f_13029_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13029_"));
    public static final TagKey<Block> f_13035_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13035_"));
    public static final TagKey<Block> f_13041_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13041_"));
    public static final TagKey<Block> f_13047_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13047_"));
    public static final TagKey<Block> f_13061_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13061_"));
    public static final TagKey<Block> f_13062_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13062_"));
    public static final TagKey<Block> f_13070_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13070_"));
    public static final TagKey<Block> f_13073_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13073_"));
    public static final TagKey<Block> f_13076_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13076_"));
    public static final TagKey<Block> f_13090_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13090_"));
    public static final TagKey<Block> f_13104_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13104_"));
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_13106_"));
    public static final TagKey<Block> f_144266_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_144266_"));
    public static final TagKey<Block> f_144267_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_144267_"));
    public static final TagKey<Block> f_144274_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_144274_"));
    public static final TagKey<Block> f_144279_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_144279_"));
    public static final TagKey<Block> f_144282_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_144282_"));
    public static final TagKey<Block> f_144283_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_144283_"));
    public static final TagKey<Block> f_144286_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_144286_"));
    public static final TagKey<Block> f_184228_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_184228_"));
    public static final TagKey<Block> f_198156_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_198156_"));
    public static final TagKey<Block> f_215823_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_215823_"));
    public static final TagKey<Block> f_278394_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_278394_"));
}
