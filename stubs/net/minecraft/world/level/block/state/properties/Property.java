// Stand-in for Minecraft's Property: a named block-state property with a finite set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/**
 * Properties are compared by identity here, while Minecraft's Property compares them by value
 * class and name.
 */
public abstract class Property<T extends Comparable<T>> {
    private final Class<T> clazz;
    private final String name;

    protected Property(String name, Class<T> clazz) { this.name = name; this.clazz = clazz; }

    public String m_61708_() { return name; }
    public String getName() { return name; }
    public Class<T> m_61709_() { return clazz; }
    public Class<T> getValueClass() { return clazz; }
    public abstract Collection<T> m_6908_();
    public Collection<T> getPossibleValues() { return m_6908_(); }
    public abstract String m_6940_(T value);
    public abstract Optional<T> m_6215_(String value);
    public Optional<T> getValue(String value) { return m_6215_(value); }

    @Override public String toString() { return name; }
}
