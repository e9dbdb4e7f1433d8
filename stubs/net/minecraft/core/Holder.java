// Stand-in for Minecraft's Holder: a value, directly held or a registry reference by key (tags answered by its registry).
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();
    boolean m_203633_();
    Optional<ResourceKey<T>> m_203543_();
    boolean m_203656_(TagKey<T> tag);
    Stream<TagKey<T>> m_203616_();
    default boolean m_203373_(ResourceLocation id) { return m_203543_().map(k -> k.m_135782_().equals(id)).orElse(false); }
    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(k -> k == key).orElse(false); }
    default T value() { return m_203334_(); }
    default boolean is(ResourceKey<T> key) { return m_203565_(key); }
    default boolean is(TagKey<T> tag) { return m_203656_(tag); }
    default Optional<ResourceKey<T>> unwrapKey() { return m_203543_(); }

    static <T> Holder<T> m_205709_(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        public T m_203334_() { return value; }
        public boolean m_203633_() { return true; }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }
        public boolean m_203656_(TagKey<T> tag) { return false; }
        public Stream<TagKey<T>> m_203616_() { return Stream.empty(); }
    }

    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private final T fixed;

        public Reference(Registry<T> owner, ResourceKey<T> key) { this(owner, key, null); }
        public Reference(Registry<T> owner, ResourceKey<T> key, T fixed) { this.owner = owner; this.key = key; this.fixed = fixed; }

        public ResourceKey<T> m_205785_() { return key; }
        public ResourceKey<T> key() { return key; }
        /**
         * This stub looks the value up in the owning registry on every call unless one was given
         * at construction. Minecraft's reference returns the value bound to it at registration.
         */
        @Override public T m_203334_() {
            T v = fixed != null ? fixed : owner == null ? null : owner.m_7745_(key.m_135782_());
            if (v == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return v;
        }
        @Override public boolean m_203633_() { return fixed != null || owner != null && owner.m_7745_(key.m_135782_()) != null; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        @Override public boolean m_203656_(TagKey<T> tag) { return owner != null && owner.m_203431_(tag).map(s -> s.m_203333_(this)).orElse(false); }
        @Override public Stream<TagKey<T>> m_203616_() { return owner == null ? Stream.empty() : owner.m_203612_().filter(t -> m_203656_(t)); }
        @Override public boolean equals(Object o) { return o instanceof Reference<?> r && r.key == key; }
        @Override public int hashCode() { return key.hashCode(); }
        @Override public String toString() { return "Reference{" + key + "}"; }
    }
}
