// Stand-in for Minecraft's StringTag: holds one string value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String value;
    /**
     * Null becomes an empty string here, where Minecraft's constructor throws NullPointerException
     * on null.
     */
    public StringTag(String value) { this.value = value == null ? "" : value; }
    public static StringTag m_129297_(String v) { return new StringTag(v); }
    public static StringTag valueOf(String v) { return m_129297_(v); }
    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public String m_7916_() { return value; }
    @Override public String toString() { return '"' + value.replace("\"", "\\\"") + '"'; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
