// Stand-in for Minecraft's SpawnerBlockEntity: holds a spawner whose data is saved with the block entity; the server tick runs the spawner.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ticks its spawner on the server and saves it; unlike the game's, no client tick turns the shown
 * mob.
 */
public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner = new BaseSpawner() {};

    public SpawnerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.MOB_SPAWNER, pos, state); }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SpawnerBlockEntity be) { be.spawner.serverTick((ServerLevel) level, pos); }
    public BaseSpawner m_59801_() { return spawner; }
    public BaseSpawner getSpawner() { return m_59801_(); }
    public void m_252803_(EntityType<?> type, RandomSource random) { spawner.m_253197_(type, f_58857_, random, f_58858_); m_6596_(); }
    public void setEntityId(EntityType<?> type, RandomSource random) { m_252803_(type, random); }
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); spawner.m_151328_(f_58857_, f_58858_, tag); }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); spawner.m_186381_(tag); }
}
