// Stand-in for Minecraft's FloatTag: holds one float value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float value;
    public FloatTag(float value) { this.value = value; }
    /**
     * Makes a new tag on each call, where Minecraft returns one shared tag for 0.0f.
     */
    public static FloatTag valueOf(float v) { return new FloatTag(v); }
    public static FloatTag m_128566_(float v) { return new FloatTag(v); }
    @Override public Float m_8103_() { return value; }
    @Override public byte m_7060_() { return 5; }
    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput out) throws IOException { out.writeFloat(value); }
}
