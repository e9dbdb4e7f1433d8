// Stand-in for Minecraft's BaseSpawner: a spawner's next spawn data and delay, loaded from and saved to NBT; spawning itself is not simulated.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

public abstract class BaseSpawner {
    private CompoundTag data = new CompoundTag();

    public void m_253197_(EntityType<?> type, @Nullable Level level, RandomSource random, BlockPos pos) {
        CompoundTag entity = new CompoundTag();
        entity.m_128359_("id", String.valueOf(net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type)));
        CompoundTag spawn = new CompoundTag();
        spawn.m_128365_("entity", entity);
        data.m_128365_("SpawnData", spawn);
    }
    public void m_151328_(@Nullable Level level, BlockPos pos, CompoundTag tag) { data = tag.m_6426_(); }
    public void load(@Nullable Level level, BlockPos pos, CompoundTag tag) { m_151328_(level, pos, tag); }
    public CompoundTag m_186381_(CompoundTag tag) { for (String k : data.m_128431_()) tag.m_128365_(k, data.m_128423_(k).m_6426_()); return tag; }
    public CompoundTag save(CompoundTag tag) { return m_186381_(tag); }
}
