// Stand-in for Forge's MutableHashedLinkedMap: an insertion-ordered map with a custom key equality, able to insert before/after a key.
package net.minecraftforge.common.util;

import it.unimi.dsi.fastutil.Hash;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private final Hash.Strategy<? super K> strategy;
    private final List<Map.Entry<K, V>> entries = new ArrayList<>();

    public MutableHashedLinkedMap() { this(null); }

    public MutableHashedLinkedMap(Hash.Strategy<? super K> strategy) { this.strategy = strategy; }

    private int indexOf(K key) {
        for (int i = 0; i < entries.size(); i++) {
            K k = entries.get(i).getKey();
            // Only the strategy's equals is used, and each lookup scans the whole list. Forge
            // hashes keys with the strategy instead.
            if (strategy != null ? strategy.equals(k, key) : java.util.Objects.equals(k, key)) return i;
        }
        return -1;
    }

    public V put(K key, V value) {
        int i = indexOf(key);
        if (i >= 0) return entries.set(i, new AbstractMap.SimpleEntry<>(key, value)).getValue();
        entries.add(new AbstractMap.SimpleEntry<>(key, value));
        return null;
    }

    public V putAfter(K after, K key, V value) {
        V old = remove(key);
        int i = indexOf(after);
        entries.add(i < 0 ? entries.size() : i + 1, new AbstractMap.SimpleEntry<>(key, value));
        return old;
    }

    public boolean contains(K key) { return indexOf(key) >= 0; }

    public V get(K key) {
        int i = indexOf(key);
        return i < 0 ? null : entries.get(i).getValue();
    }

    public V remove(K key) {
        int i = indexOf(key);
        return i < 0 ? null : entries.remove(i).getValue();
    }

    public boolean isEmpty() { return entries.isEmpty(); }

    public int size() { return entries.size(); }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() { return new ArrayList<>(entries).iterator(); }
}
