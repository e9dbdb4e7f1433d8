// Stand-in for Forge's ITag: the values a registry tag holds (as bound on the registry), iterable and streamable.
package net.minecraftforge.registries.tags;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public class ITag<V> implements Iterable<V> {
    private final TagKey<V> key;
    private final List<V> values;

    public ITag(TagKey<V> key, List<V> values) {
        this.key = key;
        this.values = values;
    }

    public TagKey<V> getKey() { return key; }

    public boolean isEmpty() { return values.isEmpty(); }

    public int size() { return values.size(); }

    public boolean contains(V value) { return values.contains(value); }

    public Stream<V> stream() { return values.stream(); }

    @Override
    public Iterator<V> iterator() { return values.iterator(); }
}
