// Stand-in for Minecraft's HolderSet: an ordered set of holders (a named one is a tag's contents).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();
    default int m_203632_() { return contents().size(); }
    default Holder<T> m_203662_(int i) { return contents().get(i); }
    default Stream<Holder<T>> m_203614_() { return contents().stream(); }
    /**
     * A named set here answers by list equality, and References compare by key; Minecraft's named
     * set instead asks the holder whether it carries the tag.
     */
    default boolean m_203333_(Holder<T> h) { return contents().contains(h); }
    default int size() { return m_203632_(); }
    default Stream<Holder<T>> stream() { return m_203614_(); }
    @Override default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    @SafeVarargs
    static <T> HolderSet<T> m_205809_(Holder<T>... hs) { List<Holder<T>> l = List.of(hs); return () -> l; }
    static <T> HolderSet<T> m_205800_(List<? extends Holder<T>> hs) { List<Holder<T>> l = List.copyOf(hs); return () -> l; }

    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;
        public Named(TagKey<T> key, List<Holder<T>> contents) { this.key = key; this.contents = contents; }
        public TagKey<T> m_205839_() { return key; }
        public TagKey<T> key() { return key; }
        @Override public List<Holder<T>> contents() { return contents; }
    }
}
