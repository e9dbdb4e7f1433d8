// Stand-in for Minecraft's DoubleBlockHalf: the block-state enum values with their serialised names.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum DoubleBlockHalf implements StringRepresentable {
    UPPER("upper"),
    LOWER("lower");

    private final String name;

    DoubleBlockHalf(String name) { this.name = name; }

    @Override public String m_7912_() { return name; }
    public String getSerializedName() { return name; }
    @Override public String toString() { return name; }
}
