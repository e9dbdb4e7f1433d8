// Stand-in for Minecraft's StructureProcessorType: a registered processor kind, given by its codec.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;

public interface StructureProcessorType<P extends StructureProcessor> {
    Codec<P> m_74371_();

    StructureProcessorType<BlockIgnoreProcessor> f_74456_ = () -> Codec.unit(() -> BlockIgnoreProcessor.f_74046_);
    StructureProcessorType<JigsawReplacementProcessor> f_74460_ = () -> Codec.unit(() -> JigsawReplacementProcessor.f_74122_);
}
