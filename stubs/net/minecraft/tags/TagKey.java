// Stand-in for Minecraft's TagKey: names a tag of one registry; contents live in the registry.
package net.minecraft.tags;

import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * Minecraft interns keys so equal ones are one object; this stub makes a new record each call,
     * equal but not identical.
     */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation loc) { return new TagKey<>(registry, loc); }
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation loc) { return m_203882_(registry, loc); }
    public ResourceKey<? extends Registry<T>> f_203867_() { return registry; }
    public ResourceLocation f_203868_() { return location; }
    public boolean m_207645_(ResourceKey<? extends Registry<?>> reg) { return registry == reg; }
    @SuppressWarnings("unchecked")
    public <E> Optional<TagKey<E>> m_207647_(ResourceKey<? extends Registry<E>> reg) { return m_207645_(reg) ? Optional.of((TagKey<E>) this) : Optional.empty(); }
    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
