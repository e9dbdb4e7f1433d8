// Stand-in for Forge's MissingMappingsEvent: lists the ids a loaded world names that no registry holds; a mapping can be remapped or ignored.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(List<Mapping<?>> mappings) { this.mappings = mappings; }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        List<Mapping<T>> out = new ArrayList<>();
        for (Mapping<?> m : mappings)
            if (m.registryKey.m_135782_().equals(registryKey.m_135782_()) && m.key.m_135827_().equals(namespace)) out.add((Mapping<T>) m);
        return out;
    }

    public enum Action { DEFAULT, IGNORE, WARN, FAIL, REMAP }

    public static class Mapping<T> {
        private final ResourceKey<? extends Registry<T>> registryKey;
        private final ResourceLocation key;
        private Action action = Action.DEFAULT;
        private T target;

        public Mapping(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation key) {
            this.registryKey = registryKey;
            this.key = key;
        }

        public ResourceLocation getKey() { return key; }

        /**
         * This remap accepts a null target, or a target the registry has no name for, without
         * complaint. Forge's remap rejects both with an exception.
         */
        public void remap(T target) {
            this.action = Action.REMAP;
            this.target = target;
        }

        public void ignore() { action = Action.IGNORE; }

        public Action getAction() { return action; }

        public T getTarget() { return target; }
    }
}
