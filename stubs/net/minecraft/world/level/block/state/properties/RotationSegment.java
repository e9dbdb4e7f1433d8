// Stand-in for Minecraft's RotationSegment: converts between degrees and the 16 sign rotation segments.
package net.minecraft.world.level.block.state.properties;

public class RotationSegment {
    public static int m_246374_(float degrees) { return Math.floorMod(Math.round(degrees / 22.5F), 16); }
}
