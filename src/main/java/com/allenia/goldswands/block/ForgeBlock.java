/*
 * Defines a furnace-type block whose block entity is a ForgeBlockEntity, ticked through
 * ForgeBlockEntity.tickTwice, along with its menu opening and ambient effects. m_142194_ creates
 * the entity, and m_142354_ hands out the double ticker only where level.m_5776_() is false.
 * m_7137_ opens the entity's menu, and m_214162_ plays sounds and particles while the inherited
 * f_48684_ property is true.
 */
package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Forge — a furnace whose block entity is ticked twice per game tick.
 */
public class ForgeBlock extends AbstractFurnaceBlock {

    public ForgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ForgeBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker at all when level.m_5776_() is true, so the forge entity is ticked only on the
        // other side.
        if (level.m_5776_()) return null;
        // m_152132_ yields the ticker only when the requested type is ModBlockEntities.FORGE,
        // which is why the lambda's ForgeBlockEntity argument never meets another entity type.
        return m_152132_(type, ModBlockEntities.FORGE.get(),
                (lvl, pos, st, be) -> ForgeBlockEntity.tickTwice(lvl, pos, st, be));
    }

    @Override
    protected void m_7137_(Level level, BlockPos pos, Player player) {
        // Any other block entity at pos, or none, leaves the use with no menu and no stat change.
        if (level.m_7702_(pos) instanceof ForgeBlockEntity forge) {
            player.m_5893_(forge);
            player.m_36220_(Stats.f_12966_);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.m_61143_(f_48684_)) return;
        double x = (double) pos.m_123341_() + 0.5D;
        double y = (double) pos.m_123342_();
        double z = (double) pos.m_123343_() + 0.5D;
        // Each sound rolls its own 10% chance, so on a given call both, one or neither may play.
        if (random.m_188500_() < 0.1D) {
            level.m_7785_(x, y, z, SoundEvents.f_11907_, SoundSource.BLOCKS, 1.0F, 1.0F, false);
        }
        if (random.m_188500_() < 0.1D) {
            level.m_7785_(x, y, z, SoundEvents.f_11715_, SoundSource.BLOCKS, 1.0F, 1.0F, false);
        }

        Direction facing = state.m_61143_(f_48683_);
        Direction.Axis axis = facing.m_122434_();
        // along lies in [-0.3, 0.3) and spreads particles across the face; on the facing axis the
        // offset is 0.52 times the facing's unit step instead, just past the half-block 0.5, so a
        // facing with X step -1 puts them at x - 0.52.
        double along = random.m_188500_() * 0.6D - 0.3D;
        double xOff = axis == Direction.Axis.X ? (double) facing.m_122429_() * 0.52D : along;
        // The height offset lies in [0, 0.375), the lower six sixteenths of the block.
        double yOff = random.m_188500_() * 6.0D / 16.0D;
        double zOff = axis == Direction.Axis.Z ? (double) facing.m_122431_() * 0.52D : along;
        level.m_7106_(ParticleTypes.f_123762_, x + xOff, y + yOff, z + zOff, 0.0D, 0.0D, 0.0D);
        level.m_7106_(ParticleTypes.f_123744_, x + xOff, y + yOff, z + zOff, 0.0D, 0.0D, 0.0D);
    }
}
