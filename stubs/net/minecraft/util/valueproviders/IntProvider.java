// Stand-in for Minecraft's IntProvider: an int drawn from a distribution.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public abstract int m_214085_(RandomSource random);
    public abstract int m_142739_();
    public abstract int m_142737_();
    public int sample(RandomSource random) { return m_214085_(random); }
}
