// Stand-in for Minecraft's Brain: the memories a mob registers and their values; no sensors, activities or behaviours run.
package net.minecraft.world.entity.ai;

import com.mojang.serialization.Dynamic;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<?>> memories = new HashMap<>();

    public Brain(Collection<? extends MemoryModuleType<?>> memoryTypes) {
        for (MemoryModuleType<?> t : memoryTypes) memories.put(t, Optional.empty());
    }

    public static <E extends LivingEntity> Provider<E> m_21923_(Collection<? extends MemoryModuleType<?>> memoryTypes, Collection<?> sensorTypes) {
        return new Provider<>(memoryTypes);
    }

    public boolean m_21874_(MemoryModuleType<?> type) { return m_21876_(type, MemoryStatus.VALUE_PRESENT); }

    public boolean m_21876_(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<?> value = memories.get(type);
        if (value == null) return false;
        return status == MemoryStatus.REGISTERED || status == MemoryStatus.VALUE_PRESENT && value.isPresent() || status == MemoryStatus.VALUE_ABSENT && value.isEmpty();
    }

    /** Sets a registered memory; memories the brain does not register are ignored, as in the game. */
    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        // An empty collection is stored here as a present value; the game erases the memory
        // instead.
        if (memories.containsKey(type)) memories.put(type, Optional.ofNullable(value));
    }

    public <U> void m_21936_(MemoryModuleType<U> type) { m_21879_(type, null); }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) {
        Optional<?> value = memories.get(type);
        if (value == null) throw new IllegalStateException("Unregistered memory fetched: " + type);
        return (Optional<U>) value;
    }

    public static final class Provider<E extends LivingEntity> {
        private final Collection<? extends MemoryModuleType<?>> memoryTypes;

        Provider(Collection<? extends MemoryModuleType<?>> memoryTypes) { this.memoryTypes = memoryTypes; }

        /**
         * The saved data is ignored, so a loaded brain starts with every memory empty; the game
         * decodes the stored memories from it.
         */
        public Brain<E> m_22073_(Dynamic<?> data) { return new Brain<>(memoryTypes); }
    }
}
