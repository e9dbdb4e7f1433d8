/*
 * Makes an enchanting-table block that opens an ImprovedEnchantmentMenu and holds an
 * ImprovedEnchantmentTableBlockEntity. It reuses EnchantmentTableBlock's offset list and
 * EnchantmentTableBlockEntity's tick method. On use with f_46443_ false, m_7246_ builds a new
 * MenuProvider and it is handed to the player. The menu reaches the world only through a
 * ContainerLevelAccess bound to this level and position. The ticker exists only when f_46443_ is
 * set and reuses the vanilla tick by casting the block entity.
 */
package com.allenia.goldswands.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EnchantmentTableBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.EnchantmentTableBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ImprovedEnchantingTableBlock extends BaseEntityBlock {

    protected static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 12, 16);

    public ImprovedEnchantingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The menu is opened only when f_46443_ is false; the other side just returns SUCCESS.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        } else {
            var menuProvider = m_7246_(state, level, pos);
            // m_7246_ is declared @Nullable, so the result is checked, although this class's own
            // implementation always returns a provider.
            if (menuProvider != null) {
                player.m_5893_(menuProvider);
            }

            return InteractionResult.CONSUME;
        }
    }

    @Nullable
    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        // A new provider is built on every call. Its lambda captures level and pos, so each menu
        // is tied to this table's position.
        return new SimpleMenuProvider(
            (i, inv, p) -> new ImprovedEnchantmentMenu(i, inv, ContainerLevelAccess.m_39289_(level, pos)),
            Component.m_237115_("container.goldswands.improved_enchanting_table")
        );
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    /**
     * Overrides the render shape chosen by BaseEntityBlock so this block is drawn from its model.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.m_214162_(state, level, pos, random);
        for (BlockPos offsetPos : EnchantmentTableBlock.f_207902_) {
            // Each offset is tried independently. A particle is emitted only when both the random
            // check and EnchantmentTableBlock.m_207909_ pass for that offset.
            if (random.m_188503_(16) == 0 && EnchantmentTableBlock.m_207909_(level, pos, offsetPos)) {
                // Starts at 0.5, 2.0, 0.5 from the block origin. The last three arguments are the
                // offset plus jitter: with m_188501_ returning 0.25, offset (2, 1, -2) gives
                // (1.75, -0.25, -2.25).
                level.m_7106_(
                    ParticleTypes.f_123809_,
                    (double) pos.m_123341_() + 0.5,
                    (double) pos.m_123342_() + 2.0,
                    (double) pos.m_123343_() + 0.5,
                    offsetPos.m_123341_() + random.m_188501_() - 0.5,
                    (double) ((float) offsetPos.m_123342_() - random.m_188501_() - 1.0F),
                    offsetPos.m_123343_() + random.m_188501_() - 0.5
                );
            }
        }
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ImprovedEnchantmentTableBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The cast holds only while the block entity registered as IMPROVED_ENCHANTING_TABLE is an
        // EnchantmentTableBlockEntity. ImprovedEnchantmentTableBlockEntity must keep that
        // supertype. When f_46443_ is false, no ticker is returned.
        return level.f_46443_
            ? m_152132_(
                type,
                ModBlockEntities.IMPROVED_ENCHANTING_TABLE.get(),
                (tickLevel, tickPos, tickState, blockEntity) -> EnchantmentTableBlockEntity.m_155503_(
                    tickLevel,
                    tickPos,
                    tickState,
                    (EnchantmentTableBlockEntity) blockEntity
                )
            )
            : null;
    }

    /**
     * Returns false for every PathComputationType.
     */
    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return false;
    }
}
