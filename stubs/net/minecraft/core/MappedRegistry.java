// Stand-in for Minecraft's MappedRegistry: a real registry (ordered maps name <-> value, numeric ids, holders, tags), or a view over a Forge registry of the same name.
package net.minecraft.core;

import java.util.*;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.IForgeRegistry;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Supplier<IForgeRegistry<T>> forge;
    private final Map<ResourceLocation, T> byName = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new HashMap<>();
    private final Map<TagKey<T>, List<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Supplier<IForgeRegistry<T>> forge) { this.key = key; this.forge = forge; }

    /** Registers a value under a key (data-driven and vanilla registries). */
    public Holder.Reference<T> m_255290_(ResourceKey<T> k, T value) {
        // This stub has no frozen state, so registering always succeeds, and a key registered
        // again takes the new value. Minecraft's registry throws an IllegalStateException on a
        // write once it is frozen.
        byName.put(k.m_135782_(), value);
        byValue.put(value, k.m_135782_());
        return holder(k.m_135782_());
    }
    /** Sets the values a tag holds (data packs would). */
    public void bindTag(TagKey<T> tag, Collection<T> values) {
        if (forge != null && forge.get() instanceof net.minecraftforge.registries.ForgeRegistry<T> fr) fr.bindTag(tag, values);
        tags.put(tag, List.copyOf(values));
    }

    private Holder.Reference<T> holder(ResourceLocation id) { return holders.computeIfAbsent(id, i -> new Holder.Reference<>(this, ResourceKey.m_135785_(key, i))); }
    private Collection<T> values() { return forge != null ? forge.get().getValues() : byName.values(); }

    @Override public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    @Override public T m_7745_(ResourceLocation id) { return id == null ? null : forge != null ? (forge.get().containsKey(id) ? forge.get().getValue(id) : null) : byName.get(id); }
    @Override public ResourceLocation m_7981_(T value) { return forge != null ? forge.get().getKey(value) : byValue.get(value); }
    @Override public Set<ResourceLocation> m_6566_() { return forge != null ? forge.get().getKeys() : Collections.unmodifiableSet(byName.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (ResourceLocation id : m_6566_()) out.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.m_135785_(key, id), m_7745_(id)));
        return out;
    }
    @Override public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) { return m_7804_(k.m_135782_()) ? Optional.of(holder(k.m_135782_())) : Optional.empty(); }
    @Override public Holder<T> m_263177_(T value) { ResourceLocation id = m_7981_(value); return id == null ? Holder.m_205709_(value) : holder(id); }
    @Override public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        List<T> vals = forge != null ? forge.get().tags().getTag(tag).stream().collect(Collectors.toList()) : tags.get(tag);
        if (vals == null) return Optional.empty();
        List<Holder<T>> hs = new ArrayList<>();
        for (T v : vals) hs.add(m_263177_(v));
        return Optional.of(new HolderSet.Named<>(tag, hs));
    }
    @Override public Stream<TagKey<T>> m_203612_() { return tags.keySet().stream(); }
    @Override public HolderLookup<T> m_255303_() {
        return new HolderLookup<>() {
            public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> k) { return m_203636_(k); }
            public Stream<Holder.Reference<T>> m_214062_() { return m_6566_().stream().map(MappedRegistry.this::holder); }
        };
    }
    @Override public int m_7447_(T value) { int i = 0; for (T v : values()) { if (v == value) return i; i++; } return -1; }
    @Override public T m_7942_(int id) { if (id < 0) return null; int i = 0; for (T v : values()) if (i++ == id) return v; return null; }
    @Override public int m_13562_() { return values().size(); }
    @Override public Iterator<T> iterator() { return values().iterator(); }
    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
