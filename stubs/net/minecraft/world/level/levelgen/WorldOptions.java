// Stand-in for Minecraft's WorldOptions: a new world's seed and generation switches.
package net.minecraft.world.level.levelgen;

public class WorldOptions {
    private final long seed;
    private final boolean generateStructures, bonusChest;

    public WorldOptions(long seed, boolean generateStructures, boolean bonusChest) { this.seed = seed; this.generateStructures = generateStructures; this.bonusChest = bonusChest; }

    public static long m_255240_() { return new java.util.Random().nextLong(); }
}
