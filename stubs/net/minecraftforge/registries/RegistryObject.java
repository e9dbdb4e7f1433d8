// Stand-in for Forge's RegistryObject: a named reference filled when its registry's RegisterEvent fires; get() before that throws as in the game.
package net.minecraftforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    @SuppressWarnings("unchecked")
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        // The value is not looked up here, so it stays absent until updateReference runs, even for
        // a name that is already registered. Forge's RegistryObject looks the value up as it is
        // created.
        return new RegistryObject<>(name, (ResourceKey<? extends Registry<?>>) (ResourceKey<?>) registry.getRegistryKey());
    }

    @SuppressWarnings("unchecked")
    void updateReference(IForgeRegistry<?> registry) {
        value = (T) registry.getValue(name);
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return value;
    }

    public boolean isPresent() { return value != null; }

    public ResourceLocation getId() { return name; }

    @SuppressWarnings("unchecked")
    public ResourceKey<T> getKey() { return ResourceKey.m_135785_((ResourceKey<? extends Registry<T>>) registryKey, name); }

    public T orElse(T other) { return value != null ? value : other; }

    @Override
    public String toString() { return "RegistryObject[" + name + "]"; }
}
