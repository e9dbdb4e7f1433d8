// Stand-in for Minecraft's JigsawStructure: a structure assembled from template pools; pools are not read, so it yields no pieces (its codec gives one with empty settings).
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class JigsawStructure extends Structure {
    public static final Codec<JigsawStructure> f_227604_ = Structure.m_226607_(JigsawStructure::new);
    public static final Codec<JigsawStructure> CODEC = f_227604_;

    public JigsawStructure(Structure.StructureSettings settings) { super(settings); }

    @Override public Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context) { return Optional.empty(); }
    private static final StructureType<JigsawStructure> TYPE = () -> f_227604_;
    @Override public StructureType<?> m_213658_() { return TYPE; }
}
