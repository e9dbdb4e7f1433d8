// Stand-in for Minecraft's UniformGenerator: a loot number drawn evenly between min and max.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public class UniformGenerator implements NumberProvider {
    final NumberProvider min, max;

    UniformGenerator(NumberProvider min, NumberProvider max) { this.min = min; this.max = max; }

    public static UniformGenerator m_165780_(float min, float max) { return new UniformGenerator(ConstantValue.m_165692_(min), ConstantValue.m_165692_(max)); }
    @Override public float m_142688_(LootContext c) { float a = min.m_142688_(c), b = max.m_142688_(c); return a >= b ? a : a + c.m_230907_().m_188501_() * (b - a); }
    /**
     * When min is above max this gives min, while Minecraft passes nextInt a non-positive bound,
     * which throws.
     */
    @Override public int m_142683_(LootContext c) { int a = min.m_142683_(c), b = max.m_142683_(c); return a >= b ? a : a + c.m_230907_().m_188503_(b - a + 1); }
}
