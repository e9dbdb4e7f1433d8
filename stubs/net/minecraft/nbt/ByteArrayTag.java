// Stand-in for Minecraft's ByteArrayTag: holds a byte array.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ByteArrayTag implements Tag {
    private byte[] data;
    public ByteArrayTag(byte[] data) { this.data = data; }
    public ByteArrayTag(List<? extends Number> list) { data = new byte[list.size()]; for (int i = 0; i < data.length; i++) data[i] = list.get(i).byteValue(); }
    public byte[] m_128227_() { return data; }
    public int size() { return data.length; }
    @Override public byte m_7060_() { return 7; }
    @Override public Tag m_6426_() { return new ByteArrayTag(data.clone()); }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeInt(data.length); for (byte v : data) out.writeByte(v); }
    /**
     * Prints like [1, 2], unlike Minecraft, whose text form is SNBT such as [B;1B,2B].
     */
    @Override public String toString() { return Arrays.toString(data); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
