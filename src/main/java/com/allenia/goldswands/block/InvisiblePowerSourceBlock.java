/*
 * Defines a block that renders with RenderShape.INVISIBLE and whose state carries one f_61426_
 * property, set to 15 in the default state. Both m_6378_ and m_6376_ read that property back from
 * the state they are given and ignore level, position and direction, so every side reports the
 * same value, and changing it means changing the block state.
 */
package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class InvisiblePowerSourceBlock extends Block {
    public InvisiblePowerSourceBlock() {
        // No collision, no occlusion and unbreakable; it defaults to full redstone power.
        super(BlockBehaviour.Properties.m_284310_().m_60910_().m_60955_().m_222994_().m_60913_(-1.0F, 3_600_000.0F));
        // The 15 set here is what both value getters below return until the state is replaced.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61426_, Integer.valueOf(15)));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Adding f_61426_ here puts the property on every state of this block, which the
        // constructor and both getters rely on.
        builder.m_61104_(BlockStateProperties.f_61426_);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    public boolean m_7899_(BlockState state) {
        return true;
    }

    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // With the default state this gives 15 toward every direction.
        return state.m_61143_(BlockStateProperties.f_61426_);
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return state.m_61143_(BlockStateProperties.f_61426_);
    }

}
