/*
 * Log block whose axe stripping swaps in the supplied stripped block with the same axis. Every
 * other tool action is handled by the parent pillar block.
 */
package com.allenia.goldswands.block;

import java.util.function.Supplier;

import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

import org.jetbrains.annotations.Nullable;

/**
 * Log block that axe-stripping turns into the supplied stripped state, keeping
 * the axis. Otherwise behaves like a vanilla log via {@link RotatedPillarBlock}.
 */
public class DracosianLogBlock extends RotatedPillarBlock {

    /**
     * The state is read only when a strip happens, so the stripped block can be set up after this
     * one.
     */
    private final Supplier<BlockState> strippedState;

    public DracosianLogBlock(Properties properties, Supplier<BlockState> strippedState) {
        super(properties);
        this.strippedState = strippedState;
    }

    @Nullable
    @Override
    public BlockState getToolModifiedState(BlockState state, UseOnContext context,
                                           ToolAction toolAction, boolean simulate) {
        if (toolAction == ToolActions.AXE_STRIP) {
            // Carrying the axis over keeps a sideways log sideways after stripping.
            return strippedState.get().m_61124_(f_55923_, state.m_61143_(f_55923_));
        }
        return super.getToolModifiedState(state, context, toolAction, simulate);
    }
}
