// Stand-in for Minecraft's Tag: the NBT value interface; ids, copy, string form and binary write.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
        TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12,
        TAG_ANY_NUMERIC = 99;

    byte m_7060_();
    Tag m_6426_();
    void m_6434_(DataOutput out) throws IOException;
    default String m_7916_() { return toString(); }

    default byte getId() { return m_7060_(); }
    default Tag copy() { return m_6426_(); }
    default String getAsString() { return m_7916_(); }
}
