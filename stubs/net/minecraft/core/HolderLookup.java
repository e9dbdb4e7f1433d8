// Stand-in for Minecraft's HolderLookup: a holder getter that can also list its elements.
package net.minecraft.core;

import java.util.stream.Stream;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> m_214062_();

    /** Lookups of several registries by key. */
    interface Provider {
        <T> java.util.Optional<HolderLookup<T>> m_254861_(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key);
        default <T> HolderLookup<T> m_255025_(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>m_254861_(key).orElseThrow(() -> new IllegalStateException("Registry " + key.m_135782_() + " not found"));
        }
    }
}
