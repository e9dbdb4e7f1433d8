/*
 * A directional block whose outline and collision both reuse the lectern's shape. Using it opens
 * SpellExtractorMenu for the clicking player at this block's position.
 */
package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SpellExtractorBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public SpellExtractorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every state defaults to facing NORTH until placement sets it.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING comes from the placement context's direction passed through m_122424_, rather
        // than being taken as is.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Outline and collision share one shape, so what the player targets matches what blocks
        // movement.
        return LecternBlock.f_54472_;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return LecternBlock.f_54472_;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client side (m_5776_) only reports SUCCESS; the menu is opened by the server side,
        // which then returns CONSUME.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        SpellExtractorMenu.openMenu(player, pos);
        return InteractionResult.CONSUME;
    }
}
