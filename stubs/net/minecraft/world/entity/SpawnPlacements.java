// Stand-in for Minecraft's SpawnPlacements: the placement kinds, the spawn predicate shape and each type's placement and predicate as registered (Forge's SpawnPlacementRegisterEvent); checkSpawnRules asks a type's predicate; natural spawning is not rebuilt.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;

public class SpawnPlacements {
    public enum Type { ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean m_217080_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    private record Data(Heightmap.Types heightmap, Type placement, SpawnPredicate<?> predicate) {}

    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    /** Forge's step: each entry of the event joins (AND / OR) or replaces the type's rule, as its operation says. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void fireSpawnPlacementEvent(Map<EntityType<?>, SpawnPlacementRegisterEvent.Entry<?>> entries) {
        entries.forEach((type, entry) -> {
            Data old = DATA_BY_TYPE.get(type);
            SpawnPredicate added = entry.predicate();
            SpawnPredicate rule = added;
            if (old != null && entry.operation() != SpawnPlacementRegisterEvent.Operation.REPLACE) {
                SpawnPredicate before = old.predicate();
                boolean and = entry.operation() == SpawnPlacementRegisterEvent.Operation.AND;
                rule = (t, level, reason, pos, random) -> and
                        ? before.m_217080_(t, level, reason, pos, random) && added.m_217080_(t, level, reason, pos, random)
                        : before.m_217080_(t, level, reason, pos, random) || added.m_217080_(t, level, reason, pos, random);
            }
            DATA_BY_TYPE.put(type, new Data(entry.heightmap(), entry.placementType(), rule));
        });
    }

    /** Whether the type may spawn at pos: its registered predicate, or yes for a type with none. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean m_217074_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null || ((SpawnPredicate<T>) data.predicate()).m_217080_(type, level, reason, pos, random);
    }
}
