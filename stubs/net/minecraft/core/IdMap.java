// Stand-in for Minecraft's IdMap: values with numeric ids.
package net.minecraft.core;

public interface IdMap<T> extends Iterable<T> {
    int m_7447_(T value);
    T m_7942_(int id);
    int m_13562_();
}
