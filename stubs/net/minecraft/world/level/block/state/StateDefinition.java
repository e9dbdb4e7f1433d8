// Stand-in for Minecraft's StateDefinition: the properties of a block and every combination of their values as states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final List<S> states = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();

    public interface Factory<O, S> { S create(O owner, Map<Property<?>, Comparable<?>> values); }

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected StateDefinition(Factory<O, S> factory, O owner, Map<String, Property<?>> properties) {
        this.owner = owner;
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable v : (Collection<Comparable>) (Collection) p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            S s = factory.create(owner, java.util.Collections.unmodifiableMap(c));
            states.add(s);
            byValues.put(c, s);
        }
    }

    public List<S> m_61056_() { return states; }
    public List<S> getPossibleStates() { return states; }
    public S m_61090_() { return states.get(0); }
    public Collection<Property<?>> m_61092_() { return properties.values(); }
    public Collection<Property<?>> getProperties() { return m_61092_(); }
    public @Nullable Property<?> m_61081_(String name) { return properties.get(name); }
    /** The state with exactly these values (package plumbing for setValue). */
    S lookup(Map<Property<?>, Comparable<?>> values) { return byValues.get(values); }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        /**
         * Only a repeated name is rejected here. The game also rejects property names or value
         * names that use anything but lowercase letters, digits and underscores, and properties
         * with fewer than two values.
         */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                if (properties.containsKey(p.m_61708_())) throw new IllegalArgumentException(owner + " has duplicate property: " + p.m_61708_());
                properties.put(p.m_61708_(), p);
            }
            return this;
        }
        public Builder<O, S> add(Property<?>... props) { return m_61104_(props); }
        /**
         * The defaultState function is ignored here; the game uses it to build the codec that
         * reads and writes these states.
         */
        public StateDefinition<O, S> m_61101_(java.util.function.Function<O, S> defaultState, Factory<O, S> factory) { return new StateDefinition<>(factory, owner, properties); }
    }
}
