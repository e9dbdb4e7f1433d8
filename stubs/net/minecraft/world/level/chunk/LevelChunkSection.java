// Stand-in for Minecraft's LevelChunkSection: a 16-block-tall slice of a chunk, read through its chunk.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final LevelChunk chunk;
    private final int sectionY;

    public LevelChunkSection(LevelChunk chunk, int sectionY) { this.chunk = chunk; this.sectionY = sectionY; }

    public BlockState m_62982_(int x, int y, int z) { return chunk.m_8055_(new BlockPos(x, (sectionY << 4) + y, z)); }
    public BlockState getBlockState(int x, int y, int z) { return m_62982_(x, y, z); }
    private List<BlockState> states() {
        List<BlockState> out = new ArrayList<>(4096);
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) out.add(m_62982_(x, y, z));
        return out;
    }
    public boolean m_188008_() { return states().stream().allMatch(BlockState::m_60795_); }
    /**
     * Built as a snapshot of the current blocks on each call, while Minecraft's returns the
     * section's own live container.
     */
    public PalettedContainer<BlockState> m_63019_() { return new PalettedContainer<>(states()); }
    public PalettedContainer<Holder<Biome>> m_187996_() {
        List<Holder<Biome>> out = new ArrayList<>();
        for (int y = 0; y < 16; y += 4) for (int z = 0; z < 16; z += 4) for (int x = 0; x < 16; x += 4)
            out.add(chunk.m_62953_().m_204166_(new BlockPos(chunk.m_7697_().m_45604_() + x, (sectionY << 4) + y, chunk.m_7697_().m_45605_() + z)));
        return new PalettedContainer<>(out);
    }
}
