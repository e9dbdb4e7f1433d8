// Stand-in for Minecraft's Registry: id <-> value lookups, holders and tags of one registry (implemented by MappedRegistry).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends IdMap<T> {
    ResourceKey<? extends Registry<T>> m_123023_();
    T m_7745_(ResourceLocation id);
    ResourceLocation m_7981_(T value);
    Set<ResourceLocation> m_6566_();
    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
    Holder<T> m_263177_(T value);
    Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag);
    Stream<TagKey<T>> m_203612_();
    HolderLookup<T> m_255303_();

    default T m_6246_(ResourceKey<T> key) { return key == null ? null : m_7745_(key.m_135782_()); }
    default Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }
    default Optional<T> m_123009_(ResourceKey<T> key) { return Optional.ofNullable(m_6246_(key)); }
    default T m_123013_(ResourceKey<T> key) { T v = m_6246_(key); if (v == null) throw new IllegalStateException("Missing key in " + m_123023_() + ": " + key); return v; }
    default boolean m_7804_(ResourceLocation id) { return m_7745_(id) != null; }
    default Optional<ResourceKey<T>> m_7854_(T value) { ResourceLocation id = m_7981_(value); return id == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_(m_123023_(), id)); }
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) { return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key)); }
    default Iterable<Holder<T>> m_206058_(TagKey<T> tag) { return m_203431_(tag).<Iterable<Holder<T>>>map(s -> s).orElse(java.util.List.of()); }
    default Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return m_203431_(tag); }
    default Stream<T> m_123024_() { return java.util.stream.StreamSupport.stream(spliterator(), false); }
    default Set<ResourceLocation> keySet() { return m_6566_(); }
    default T get(ResourceLocation id) { return m_7745_(id); }
    default ResourceLocation getKey(T value) { return m_7981_(value); }
    default boolean containsKey(ResourceLocation id) { return m_7804_(id); }

}
