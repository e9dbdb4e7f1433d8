package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The plain invocation block: the unbreakable, faintly glowing altar stone the boss altars are
 * made of. It summons nothing itself.
 */
public class InvocationBlock extends Block {

    public InvocationBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60918_(SoundType.f_56742_)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_()
                .m_60953_(s -> 7));
    }

    @Override
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return false;
    }
}
