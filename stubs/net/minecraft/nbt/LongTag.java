// Stand-in for Minecraft's LongTag: holds one long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long value;
    public LongTag(long value) { this.value = value; }
    /**
     * Makes a new tag on each call, where Minecraft reuses cached tags for values from -128 to
     * 1024.
     */
    public static LongTag valueOf(long v) { return new LongTag(v); }
    public static LongTag m_128882_(long v) { return new LongTag(v); }
    @Override public Long m_8103_() { return value; }
    @Override public byte m_7060_() { return 4; }
    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeLong(value); }
}
