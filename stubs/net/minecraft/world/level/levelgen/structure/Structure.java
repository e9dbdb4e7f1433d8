// Stand-in for Minecraft's Structure: a structure kind with its settings; finding a generation point is the subclass's, and the world does not generate structures on its own here.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A structure kind whose m_226596_ asks the subclass for a generation stub and wraps its pieces in
 * a start; unlike Minecraft, this stub never checks the stub's position against the valid-biome
 * predicate, which only rides along in the context.
 */
public abstract class Structure {
    protected final StructureSettings f_226555_;

    protected Structure(StructureSettings settings) { this.f_226555_ = settings; }

    /** The settings are not read from data here: a decoded structure gets empty settings. */
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) { return Codec.unit(() -> factory.apply(StructureSettings.EMPTY)); }
    public static <S extends Structure> Codec<S> simpleCodec(Function<StructureSettings, S> factory) { return m_226607_(factory); }

    public abstract Optional<GenerationStub> m_214086_(GenerationContext context);
    public abstract StructureType<?> m_213658_();

    public StructureStart m_226596_(RegistryAccess access, ChunkGenerator generator, BiomeSource biomes, RandomState random, StructureTemplateManager templates, long seed, ChunkPos pos, int references, LevelHeightAccessor height, java.util.function.Predicate<Holder<Biome>> validBiome) {
        // Minecraft seeds this random as a large-feature seed from the world seed and chunk
        // coordinates; this stub uses the world seed XOR the packed chunk position, so results
        // differ.
        Optional<GenerationStub> stub = m_214086_(new GenerationContext(access, generator, biomes, random, templates, RandomSource.m_216335_(seed ^ pos.m_45588_()), seed, pos, height, validBiome));
        if (stub.isEmpty()) return StructureStart.f_73561_;
        StructurePiecesBuilder b = stub.get().m_226681_();
        return b.m_192780_() ? StructureStart.f_73561_ : new StructureStart(this, pos, references, b.pieces());
    }

    public record StructureSettings(HolderSet<Biome> f_226688_, Map<net.minecraft.world.entity.MobCategory, Object> f_226689_, GenerationStep.Decoration f_226690_, TerrainAdjustment f_226691_) {
        public static final StructureSettings EMPTY = new StructureSettings(HolderSet.m_205809_(), Map.of(), GenerationStep.Decoration.SURFACE_STRUCTURES, TerrainAdjustment.NONE);
        public HolderSet<Biome> biomes() { return f_226688_; }
    }

    public record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, BiomeSource f_226623_, RandomState f_226624_, StructureTemplateManager f_226625_, RandomSource f_226626_, long f_226627_, ChunkPos f_226628_, LevelHeightAccessor f_226629_, java.util.function.Predicate<Holder<Biome>> f_226630_) {
        public ChunkPos chunkPos() { return f_226628_; }
        public RandomSource random() { return f_226626_; }
        public long seed() { return f_226627_; }
    }

    public record GenerationStub(BlockPos f_226675_, Either<Consumer<StructurePiecesBuilder>, StructurePiecesBuilder> f_226676_) {
        public GenerationStub(BlockPos pos, Consumer<StructurePiecesBuilder> generator) { this(pos, Either.left(generator)); }
        public BlockPos position() { return f_226675_; }
        public StructurePiecesBuilder m_226681_() {
            return f_226676_.map(gen -> { StructurePiecesBuilder b = new StructurePiecesBuilder(); gen.accept(b); return b; }, b -> b);
        }
    }
}
