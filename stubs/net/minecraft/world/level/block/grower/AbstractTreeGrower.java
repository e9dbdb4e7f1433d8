// Stand-in for Minecraft's AbstractTreeGrower: picks the tree a sapling grows into and grows it: the sapling is taken away and the picked configured feature placed there, the sapling put back if nothing could be placed.
package net.minecraft.world.level.block.grower;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public abstract class AbstractTreeGrower {
    protected abstract @Nullable ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean hasFlowers);

    public boolean m_213817_(ServerLevel level, ChunkGenerator generator, BlockPos pos, BlockState state, RandomSource random) {
        ResourceKey<ConfiguredFeature<?, ?>> key = m_213888_(random, hasFlowers(level, pos));
        if (key == null) return false;
        Holder<ConfiguredFeature<?, ?>> feature = level.m_9598_().<ConfiguredFeature<?, ?>>m_175515_(Registries.f_256911_).m_203636_(key).orElse(null);
        if (feature == null) return false;
        BlockState fluid = level.m_6425_(pos).m_76188_();
        level.m_7731_(pos, fluid, 4);
        if (feature.m_203334_().m_224953_(level, generator, random, pos)) return true;
        level.m_7731_(pos, state, 4);
        return false;
    }

    /** A flower (#minecraft:flowers) within two blocks across and one up or down. */
    private boolean hasFlowers(LevelAccessor level, BlockPos pos) {
        for (BlockPos p : BlockPos.m_121940_(pos.m_7918_(-2, -1, -2), pos.m_7918_(2, 1, 2)))
            if (level.m_8055_(p).m_204336_(BlockTags.f_13041_)) return true;
        return false;
    }
}
