// Stand-in for Minecraft's DoubleTag: holds one double value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double value;
    public DoubleTag(double value) { this.value = value; }
    /**
     * Makes a new tag on each call, where Minecraft returns one shared tag for 0.0.
     */
    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }
    @Override public Double m_8103_() { return value; }
    @Override public byte m_7060_() { return 6; }
    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeDouble(value); }
}
