package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The invisible marker a Delayed Magic Wand leaves where spells are armed. It holds them in a
 * DelayedMagicBlockEntity (only the caster sees the marker, through its block entity renderer),
 * and a living entity walking into it sets them off through DelayedMagicTrigger.
 */
public class DelayedMagicBlock extends BaseEntityBlock {

    public DelayedMagicBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DelayedMagicBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level instanceof ServerLevel server && entity instanceof LivingEntity walker) {
            DelayedMagicTrigger.trigger(server, pos, walker);
        }
    }
}
