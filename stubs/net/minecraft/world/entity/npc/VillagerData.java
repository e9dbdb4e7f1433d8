// Stand-in for Minecraft's VillagerData: type, profession and level, immutable with withers; the XP each level needs to level up.
package net.minecraft.world.entity.npc;

public class VillagerData {
    private final VillagerType type;
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerType type, VillagerProfession profession, int level) {
        this.type = type;
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerProfession m_35571_() { return profession; }
    public int m_35576_() { return level; }
    public VillagerData m_35567_(VillagerType type) { return new VillagerData(type, profession, level); }
    public VillagerData m_35565_(VillagerProfession profession) { return new VillagerData(type, profession, level); }
    public VillagerData m_35561_(int level) { return new VillagerData(type, profession, level); }

    private static final int[] NEXT_LEVEL_XP_THRESHOLDS = {0, 10, 70, 150, 250};
    public static boolean m_35582_(int level) { return level >= 1 && level < 5; }
    public static int m_35577_(int level) { return m_35582_(level) ? NEXT_LEVEL_XP_THRESHOLDS[level] : 0; }
}
