/*
 * Supplies the shared base for the mod's six-level cauldrons. LEVEL runs from 1 to 6 and starts
 * full. The class works out the liquid height and comparator signal from that level, and each
 * placed cauldron gets a CauldronContentsBlockEntity. contentsAt reads that block entity back.
 * drain lowers LEVEL or, once it reaches zero, swaps in the Blocks.f_50256_ block, since no LEVEL
 * value of 0 exists.
 */
package com.allenia.goldswands.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCauldronBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Shared shape for the modded cauldrons: the vanilla 3-level fill scale
 * stretched to six, with a block entity that carries the contents.
 */
public abstract class SixLevelCauldronBlock extends AbstractCauldronBlock implements EntityBlock {
    public static final int MAX_LEVEL = 6;
    /**
     * The range starts at 1, so an emptied cauldron can't stay this block and must become another
     * one (see drain).
     */
    public static final IntegerProperty LEVEL = IntegerProperty.m_61631_("level", 1, MAX_LEVEL);

    protected SixLevelCauldronBlock(BlockBehaviour.Properties properties,
                                    Map<Item, CauldronInteraction> interactions) {
        super(properties, interactions);
        // Placed cauldrons start at MAX_LEVEL unless a caller sets another level.
        m_49959_(((BlockState) (Object) f_49792_.m_61090_()).m_61124_((Property) LEVEL, MAX_LEVEL));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{(Property) LEVEL});
    }

    @Override
    public boolean m_142596_(BlockState state) {
        // Full only at exactly 6; any lower level counts as not full.
        return ((Integer) state.m_61143_((Property) LEVEL)).intValue() == MAX_LEVEL;
    }

    @Override
    protected double m_142446_(BlockState state) {
        // A full cauldron reaches 15/16, the height of a full vanilla cauldron.
        return (6.0 + 1.5 * ((Integer) state.m_61143_((Property) LEVEL)).intValue()) / 16.0;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Scales 1–6 onto 0–15 with rounding: level 1 gives 2.5, which rounds to 3; level 3 gives
        // 7.5, which rounds to 8; level 6 gives 15.
        return Math.round(((Integer) state.m_61143_((Property) LEVEL)).intValue() * 15.0f / MAX_LEVEL);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new CauldronContentsBlockEntity(pos, state);
    }

    @Nullable
    public static CauldronContentsBlockEntity contentsAt(BlockGetter level, BlockPos pos) {
        return level.m_7702_(pos) instanceof CauldronContentsBlockEntity be ? be : null;
    }

    /**
     * Drain {@code levels} from the cauldron (turning it into an empty vanilla
     * cauldron when it runs out). Returns false when it can't pay.
     */
    public static boolean drain(Level level, BlockPos pos, BlockState state, int levels) {
        // For example, draining 2 from level 5 leaves level 3, draining 5 swaps in the empty
        // block, and draining 6 returns false and leaves the state unchanged.
        int current = (Integer) state.m_61143_((Property) LEVEL);
        if (current < levels) return false;
        if (current == levels) {
            level.m_46597_(pos, Blocks.f_50256_.m_49966_());
        } else {
            level.m_46597_(pos, state.m_61124_((Property) LEVEL, current - levels));
        }
        return true;
    }
}
