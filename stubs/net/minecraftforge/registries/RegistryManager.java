// Stand-in for Forge's RegistryManager: one ForgeRegistry per registry name, made on first use, in the order they were first asked for.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();

    private final Map<ResourceLocation, ForgeRegistry<?>> registries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
        // An unknown name makes and keeps a new empty registry here, where Forge's manager returns
        // null.
        return (ForgeRegistry<V>) registries.computeIfAbsent(key.m_135782_(), n -> new ForgeRegistry<>((ResourceKey<Registry<V>>) key));
    }

    @SuppressWarnings("unchecked")
    public synchronized <V> ForgeRegistry<V> getRegistry(ResourceLocation name) {
        return getRegistry((ResourceKey<Registry<V>>) (ResourceKey<?>) ResourceKey.m_135788_(name));
    }

    public synchronized List<ResourceLocation> getRegistryNames() { return new ArrayList<>(registries.keySet()); }
}
