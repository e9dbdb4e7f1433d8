// Stand-in for Forge's SpawnPlacementRegisterEvent: collects each entity type's spawn placement, heightmap and predicate, combined by Operation (mod bus).
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class SpawnPlacementRegisterEvent extends Event implements IModBusEvent {
    public enum Operation { OR, AND, REPLACE }

    public record Entry<T extends Entity>(SpawnPlacements.Type placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {}

    private final Map<EntityType<?>, Entry<?>> entries;

    public SpawnPlacementRegisterEvent() { this(new LinkedHashMap<>()); }

    public SpawnPlacementRegisterEvent(Map<EntityType<?>, Entry<?>> entries) { this.entries = entries; }

    /**
     * A repeat call for the same entity type overwrites its earlier entry, and the operation is
     * only stored; Forge's event combines repeated predicates by OR, AND or REPLACE.
     */
    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        entries.put(entityType, new Entry<>(placementType, heightmap, predicate, operation));
    }

    public Map<EntityType<?>, Entry<?>> getEntries() { return entries; }
}
