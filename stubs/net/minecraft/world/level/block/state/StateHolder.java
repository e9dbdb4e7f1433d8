// Stand-in for Minecraft's StateHolder: an owner with one value per property; getValue/setValue/cycle are real (setValue returns the sibling state of the owner's definition).
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O f_61112_;
    private final Map<Property<?>, Comparable<?>> values;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) { this.f_61112_ = owner; this.values = values; }

    protected abstract StateDefinition<O, S> definition();

    public Collection<Property<?>> m_61147_() { return values.keySet(); }
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }
    public Collection<Property<?>> getProperties() { return m_61147_(); }
    public Map<Property<?>, Comparable<?>> getValues() { return m_61148_(); }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> p) { return values.containsKey(p); }
    public <T extends Comparable<T>> boolean hasProperty(Property<T> p) { return m_61138_(p); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + f_61112_);
        return (T) v;
    }
    public <T extends Comparable<T>> T getValue(Property<T> p) { return m_61143_(p); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> p, V value) {
        Comparable<?> cur = values.get(p);
        if (cur == null) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + f_61112_);
        if (cur.equals(value)) return (S) this;
        if (!p.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + f_61112_ + ", it is not an allowed value");
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return definition().lookup(m);
    }
    public <T extends Comparable<T>, V extends T> S setValue(Property<T> p, V value) { return m_61124_(p, value); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> S m_61122_(Property<T> p) {
        T cur = m_61143_(p);
        Iterator<T> it = p.m_6908_().iterator();
        T first = null;
        while (it.hasNext()) {
            T v = it.next();
            if (first == null) first = v;
            if (v.equals(cur)) return m_61124_(p, it.hasNext() ? it.next() : first);
        }
        return (S) this;
    }
    public <T extends Comparable<T>> S cycle(Property<T> p) { return m_61122_(p); }

    @Override public String toString() {
        String name = String.valueOf(f_61112_);
        if (values.isEmpty()) return name;
        return name + values.entrySet().stream().map(e -> e.getKey().m_61708_() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]"));
    }
}
