// Stand-in for Minecraft's BedPart: the block-state enum values with their serialised names.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum BedPart implements StringRepresentable {
    HEAD("head"),
    FOOT("foot");

    private final String name;

    BedPart(String name) { this.name = name; }

    @Override public String m_7912_() { return name; }
    public String getSerializedName() { return name; }
    @Override public String toString() { return name; }
}
