// Stand-in for Minecraft's BaseSpawner: a spawner's data (SpawnData, Delay and the game's counts and ranges) kept as its NBT; on the server, with a player in range, it counts the delay down and spawns as the game does (placement check for SPAWNER, Forge's PositionCheck and FinalizeSpawn); light is not kept, so light limits are not checked; SpawnPotentials and the client spin are left out.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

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

    /** A count kept in the data, or the game's default while none is written. */
    private int num(String key, int fallback) { return data.m_128425_(key, 99) ? data.m_128451_(key) : fallback; }

    /** The game's server step, run each tick by the spawner block's ticker. */
    public void serverTick(ServerLevel level, BlockPos pos) {
        if (!level.m_45914_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, num("RequiredPlayerRange", 16))) return;
        if (num("Delay", 20) == -1) delay(level);
        int delay = num("Delay", 20);
        if (delay > 0) { data.m_128376_("Delay", (short) (delay - 1)); return; }
        SpawnData spawnData = SpawnData.CODEC.decode(NbtOps.INSTANCE, data.m_128469_("SpawnData")).result().map(p -> p.getFirst()).orElse(null);
        CompoundTag entityTag = spawnData == null ? new CompoundTag() : spawnData.f_186559_();
        EntityType<?> type = entityTag.m_128425_("id", 8) ? net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(entityTag.m_128461_("id"))) : null;
        if (type == null) { delay(level); return; }
        RandomSource random = level.m_213780_();
        int range = num("SpawnRange", 4);
        boolean spawned = false;
        for (int i = 0; i < num("SpawnCount", 4); i++) {
            double x = pos.m_123341_() + (random.m_188500_() - random.m_188500_()) * range + 0.5;
            double y = pos.m_123342_() + random.m_188503_(3) - 1;
            double z = pos.m_123343_() + (random.m_188500_() - random.m_188500_()) * range + 0.5;
            if (!level.m_45772_(type.m_20680_().m_20384_(x, y, z))) continue;
            BlockPos at = BlockPos.m_274561_(x, y, z);
            Entity entity = type.m_20615_(level);
            if (entity == null) { delay(level); return; }
            if (entityTag.m_128440_() > 1) entity.m_20258_(entityTag);
            entity.m_7678_(x, y, z, random.m_188501_() * 360.0F, 0.0F);
            if (entity instanceof Mob mob ? !ForgeEventFactory.checkSpawnPositionSpawner(mob, level, MobSpawnType.SPAWNER, spawnData, this)
                    : !placementAllows(level, type, spawnData, at)) continue;
            AABB around = new AABB(pos).m_82400_(range);
            if (level.m_6443_(Entity.class, around, e -> e.m_6095_() == type).size() >= num("MaxNearbyEntities", 6)) { delay(level); return; }
            if (entity instanceof Mob mob && entityTag.m_128440_() == 1) {
                MobSpawnEvent.FinalizeSpawn event = ForgeEventFactory.onFinalizeSpawnSpawner(mob, level, level.m_6436_(mob.m_20183_()), null, null, this);
                if (event != null && event.isSpawnCancelled()) continue;
            }
            if (!level.m_7967_(entity)) { delay(level); return; }
            spawned = true;
        }
        if (spawned) delay(level);
    }

    /** The check the spawn position passes without a listener's say: the data's own rules when it has them (light is not kept: only peaceful stops a monster), else the type's spawn placement for a spawner. */
    public boolean placementAllows(ServerLevelAccessor level, EntityType<?> type, @Nullable SpawnData spawnData, BlockPos at) {
        if (spawnData != null && spawnData.f_186560_().isPresent()) return type.m_20674_() != MobCategory.MONSTER || level.m_46791_() != Difficulty.PEACEFUL;
        return SpawnPlacements.m_217074_(type, level, MobSpawnType.SPAWNER, at, level.m_213780_());
    }

    /** The next delay, between the minimum and maximum delay. */
    private void delay(Level level) {
        int min = num("MinSpawnDelay", 200), max = num("MaxSpawnDelay", 800);
        data.m_128376_("Delay", (short) (max <= min ? min : min + level.m_213780_().m_188503_(max - min)));
    }
}
