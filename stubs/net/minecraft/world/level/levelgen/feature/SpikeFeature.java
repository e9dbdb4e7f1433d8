// Stand-in for Minecraft's SpikeFeature: the end pillars of a level, as the vanilla layout puts them (ten around the centre, radius 42, heights and cages from the level seed); placing them is world generation and is not rebuilt.
package net.minecraft.world.level.levelgen.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.phys.AABB;

public class SpikeFeature {
    /** The ten pillars for a level's seed. */
    public static List<EndSpike> m_66858_(WorldGenLevel level) {
        RandomSource random = RandomSource.m_216335_(level.m_7328_());
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 10; i++) order.add(i);
        Collections.shuffle(order, new java.util.Random(random.m_188505_()));
        List<EndSpike> out = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            int x = (int) Math.floor(42.0 * Math.cos(2.0 * (-Math.PI + Math.PI / 10 * i)));
            int z = (int) Math.floor(42.0 * Math.sin(2.0 * (-Math.PI + Math.PI / 10 * i)));
            int k = order.get(i);
            out.add(new EndSpike(x, z, 2 + k / 3, 76 + k * 3, k == 1 || k == 2));
        }
        return out;
    }

    public static class EndSpike {
        private final int centerX, centerZ, radius, height;
        private final boolean guarded;
        private final AABB topBox;

        public EndSpike(int centerX, int centerZ, int radius, int height, boolean guarded) {
            this.centerX = centerX; this.centerZ = centerZ; this.radius = radius; this.height = height; this.guarded = guarded;
            this.topBox = new AABB(centerX - radius, -64, centerZ - radius, centerX + radius, 320, centerZ + radius);
        }

        public int m_66886_() { return centerX; }
        public int m_66893_() { return centerZ; }
        public int m_66899_() { return height; }
        public boolean m_66902_() { return guarded; }
        public AABB m_66905_() { return topBox; }
    }
}
