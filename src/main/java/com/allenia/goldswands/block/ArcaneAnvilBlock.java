package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Arcane Anvil. Using it opens ArcaneAnvilMenu for the clicking player at this block's position.
 */
public class ArcaneAnvilBlock extends Block {

    public ArcaneAnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client only reports SUCCESS; the server opens the menu and returns CONSUME.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        ArcaneAnvilMenu.openMenu(player, pos);
        return InteractionResult.CONSUME;
    }
}
