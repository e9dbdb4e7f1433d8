// Stand-in for Minecraft's DifficultyInstance: local difficulty from the base difficulty, day time, chunk inhabited time and moon phase.
package net.minecraft.world;

import net.minecraft.util.Mth;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, levelTime, chunkInhabitedTime, moonBrightness);
    }
    public Difficulty m_19048_() { return base; }
    public float m_19056_() { return effectiveDifficulty; }
    public boolean m_19049_(float v) { return effectiveDifficulty > v; }
    public float m_19057_() { return effectiveDifficulty < 2.0F ? 0.0F : effectiveDifficulty > 4.0F ? 1.0F : (effectiveDifficulty - 2.0F) / 2.0F; }

    private static float calculate(Difficulty d, long levelTime, long inhabited, float moon) {
        if (d == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = d == Difficulty.HARD;
        float f = 0.75F;
        float t = Mth.m_14036_(((float) levelTime - 72000.0F) / 1440000.0F, 0.0F, 1.0F) * 0.25F;
        f += t;
        float c = 0.0F;
        c += Mth.m_14036_((float) inhabited / 3600000.0F, 0.0F, 1.0F) * (hard ? 1.0F : 0.75F);
        c += Mth.m_14036_(moon * 0.25F, 0.0F, t);
        if (d == Difficulty.EASY) c *= 0.5F;
        f += c;
        return (float) d.m_19028_() * f;
    }
}
