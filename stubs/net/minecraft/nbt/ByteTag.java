// Stand-in for Minecraft's ByteTag: holds one byte value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte value;
    public ByteTag(byte value) { this.value = value; }
    /**
     * Makes a new tag on each call, where Minecraft returns a cached tag per byte value.
     */
    public static ByteTag valueOf(byte v) { return new ByteTag(v); }
    public static ByteTag m_128266_(byte v) { return new ByteTag(v); }
    @Override public Byte m_8103_() { return value; }
    @Override public byte m_7060_() { return 1; }
    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeByte(value); }
}
