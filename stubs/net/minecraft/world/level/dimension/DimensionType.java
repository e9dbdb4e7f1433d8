// Stand-in for Minecraft's DimensionType: a dimension's height range, fixed time, sky/ceiling flags, logical height and the like; the three vanilla ones are built in, others come from whoever loads the mod's dimension data.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A plain class compared by identity, while Minecraft's DimensionType is a record whose instances
 * are equal when their values are.
 */
public class DimensionType {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, false, true, 1.0, -64, 384, 384, 0.0F, false);
    public static final DimensionType NETHER = new DimensionType(OptionalLong.of(18000L), false, true, true, false, 8.0, 0, 256, 128, 0.1F, true);
    public static final DimensionType END = new DimensionType(OptionalLong.of(6000L), false, false, false, false, 1.0, 0, 256, 256, 0.0F, false);

    private final OptionalLong fixedTime;
    private final boolean hasSkyLight, hasCeiling, ultraWarm, natural, piglinSafe, bedWorks;
    private final double coordinateScale;
    private final int minY, height, logicalHeight;
    private final float ambientLight;

    public DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural, double coordinateScale, int minY, int height, int logicalHeight, float ambientLight, boolean piglinSafe) {
        this.fixedTime = fixedTime; this.hasSkyLight = hasSkyLight; this.hasCeiling = hasCeiling; this.ultraWarm = ultraWarm; this.natural = natural;
        this.coordinateScale = coordinateScale; this.minY = minY; this.height = height; this.logicalHeight = logicalHeight; this.ambientLight = ambientLight; this.piglinSafe = piglinSafe;
        // Whether beds work always follows natural here, while Minecraft's keeps bedWorks as its
        // own value, so a type can be natural without working beds.
        this.bedWorks = natural;
    }

    /** The built-in type of a vanilla dimension key; other keys get the overworld's. */
    public static DimensionType forLevel(ResourceKey<Level> key) {
        if (Level.f_46429_.equals(key)) return NETHER;
        if (Level.f_46430_.equals(key)) return END;
        return OVERWORLD;
    }

    public OptionalLong f_63854_() { return fixedTime; }
    public boolean m_63967_() { return fixedTime.isPresent(); }
    public boolean hasFixedTime() { return m_63967_(); }
    public boolean f_63856_() { return hasCeiling; }
    public boolean f_63857_() { return ultraWarm; }
    public boolean f_63858_() { return ultraWarm; }
    public boolean f_63859_() { return natural; }
    public double f_63860_() { return coordinateScale; }
    public int f_156647_() { return minY; }
    public int f_156648_() { return height; }
    public int f_63865_() { return logicalHeight; }
    public boolean f_63862_() { return bedWorks; }
    public static double m_63908_(DimensionType from, DimensionType to) { return from.coordinateScale / to.coordinateScale; }
    public float f_63838_() { return ambientLight; }
    public boolean f_223549_() { return hasSkyLight; }
    public boolean ultraWarm() { return ultraWarm; }
    public boolean hasSkyLight() { return hasSkyLight; }
    public boolean hasCeiling() { return hasCeiling; }
    public int minY() { return minY; }
    public int height() { return height; }
    /** The moon phase for a day time (the mixin target the project hooks). */
    public int moonPhase(long dayTime) { return (int) (dayTime / 24000L % 8L + 8L) % 8; }
}
