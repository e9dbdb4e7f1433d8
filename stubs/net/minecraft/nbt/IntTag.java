// Stand-in for Minecraft's IntTag: holds one int value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;
    public IntTag(int value) { this.value = value; }
    /**
     * Makes a new tag on each call, where Minecraft reuses cached tags for values from -128 to
     * 1024.
     */
    public static IntTag valueOf(int v) { return new IntTag(v); }
    public static IntTag m_128679_(int v) { return new IntTag(v); }
    @Override public Integer m_8103_() { return value; }
    @Override public byte m_7060_() { return 3; }
    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeInt(value); }
}
