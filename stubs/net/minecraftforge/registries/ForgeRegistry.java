// Stand-in for Forge's ForgeRegistry: a real registry kept as ordered maps name <-> value, plus aliases (remapped old names) and tag contents bound by name.
package net.minecraftforge.registries;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Entries get no integer ids here, unlike Forge's registry, which numbers every entry it
 * registers.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<TagKey<V>, List<V>> tagContents = new LinkedHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override
    public ResourceLocation getRegistryName() { return key.m_135782_(); }

    @Override
    public void register(ResourceLocation name, V value) {
        // Registering one value under a second name is not rejected here, unlike Forge, which
        // throws; getKey then returns the newer name while the old name still maps to the value.
        if (byName.containsKey(name) && byName.get(name) != value)
            throw new IllegalStateException("Duplicate registration " + name + " in " + getRegistryName());
        byName.put(name, value);
        byValue.put(value, name);
    }

    @Override
    public void register(String name, V value) { register(new ResourceLocation(name), value); }

    @Override
    public boolean containsKey(ResourceLocation name) { return byName.containsKey(resolve(name)); }

    @Override
    public boolean containsValue(V value) { return byValue.containsKey(value); }

    @Override
    public boolean isEmpty() { return byName.isEmpty(); }

    @Override
    public V getValue(ResourceLocation name) { return byName.get(resolve(name)); }

    /** Old names remapped to registered ones (a loaded world's MissingMappingsEvent remaps); they last until the next world loads. */
    private final Map<ResourceLocation, ResourceLocation> aliases = new LinkedHashMap<>();
    private ResourceLocation resolve(ResourceLocation name) { return byName.containsKey(name) ? name : aliases.getOrDefault(name, name); }
    public void addAlias(ResourceLocation from, ResourceLocation to) { aliases.put(from, to); }
    public void clearAliases() { aliases.clear(); }

    @Override
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    @Override
    public Optional<ResourceKey<V>> getResourceKey(V value) {
        ResourceLocation n = byValue.get(value);
        return n == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_(key, n));
    }

    @Override
    public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byName.keySet()); }

    @Override
    public Collection<V> getValues() { return Collections.unmodifiableCollection(byName.values()); }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> out = new LinkedHashSet<>();
        byName.forEach((n, v) -> out.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.m_135785_(key, n), v)));
        return out;
    }

    @Override
    public Iterator<V> iterator() { return getValues().iterator(); }

    /** Sets the values a tag of this registry holds (data packs would); the tag manager reads them. */
    public void bindTag(TagKey<V> tag, Collection<V> values) { tagContents.put(tag, List.copyOf(values)); }

    @Override
    public ITagManager<V> tags() {
        return new ITagManager<>() {
            @Override
            public ITag<V> getTag(TagKey<V> tag) {
                return new ITag<>(tag, tagContents.getOrDefault(tag, List.of()));
            }
        };
    }

    @Override
    public com.mojang.serialization.Codec<V> getCodec() {
        return com.mojang.serialization.Codec.STRING.comapFlatMap(s -> {
            V v = getValue(new ResourceLocation(s));
            return v == null ? com.mojang.serialization.DataResult.error(() -> "Unknown registry key in " + getRegistryName() + ": " + s) : com.mojang.serialization.DataResult.success(v);
        }, v -> String.valueOf(getKey(v)));
    }

    @Override
    public String toString() { return "ForgeRegistry[" + getRegistryName() + "]"; }
}
