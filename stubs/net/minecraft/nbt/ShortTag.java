// Stand-in for Minecraft's ShortTag: holds one short value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short value;
    public ShortTag(short value) { this.value = value; }
    /**
     * Always builds a new tag, where Minecraft reuses cached tags for small values.
     */
    public static ShortTag valueOf(short v) { return new ShortTag(v); }
    public static ShortTag m_129258_(short v) { return new ShortTag(v); }
    @Override public Short m_8103_() { return value; }
    @Override public byte m_7060_() { return 2; }
    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeShort(value); }
}
