// Stand-in for Minecraft's SpawnerBlock: a block carrying a spawner block entity, ticked on the server so its spawner spawns.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Returns no ticker when level.f_46443_ is set, and the server tick otherwise; Minecraft's spawner
 * also ticks on the client.
 */
public class SpawnerBlock extends BaseEntityBlock {
    public SpawnerBlock(BlockBehaviour.Properties p) { super(p); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new SpawnerBlockEntity(pos, state); }
    @Override public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return level.f_46443_ ? null : m_152132_(type, BlockEntityType.MOB_SPAWNER, SpawnerBlockEntity::serverTick);
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
}
