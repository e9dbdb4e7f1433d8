// Stand-in for Minecraft's ExperienceOrb: an orb with a value and a count that takes in like orbs nearby once a second; a touching player takes it (firing Forge's PlayerXpEvent.PickupXp); no following, no Mending.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private static final EntityType<ExperienceOrb> TYPE = EntityType.Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("experience_orb");
    public int f_20770_;
    private int age, count = 1;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(TYPE, level);
        m_6034_(x, y, z);
        this.f_20770_ = value;
    }

    /** Drops the amount as orbs at the spot, in the game's orb sizes. */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int v = m_20782_(amount);
            amount -= v;
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, v));
        }
    }

    private static int m_20782_(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3};
        for (int s : sizes) if (amount >= s) return s;
        return 1;
    }

    private boolean m_147086_(ExperienceOrb other) { return other != this && !other.m_213877_() && other.f_20770_ == f_20770_; }

    /** Once a second, like orbs within half a block are taken into this one (their counts add up). */
    private void m_147103_() {
        for (ExperienceOrb other : m_9236_().m_6443_(ExperienceOrb.class, m_20191_().m_82400_(0.5), this::m_147086_)) {
            count += other.count;
            age = Math.min(age, other.age);
            other.m_146870_();
        }
    }

    /** A touching player takes one orb of the count when its pickup delay allows, unless Forge's PlayerXpEvent.PickupXp is canceled; the points are given as experience (no Mending repair here). */
    @Override public void m_6123_(net.minecraft.world.entity.player.Player player) {
        if (m_9236_().f_46443_ || player.f_36101_ != 0) return;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerXpEvent.PickupXp(player, this))) return;
        player.f_36101_ = 2;
        player.m_7938_(this, 1);
        if (f_20770_ > 0) player.m_6756_(f_20770_);
        if (--count == 0) m_146870_();
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (f_19797_ % 20 == 1 && !m_9236_().f_46443_) m_147103_();
        if (++age >= 6000) m_146870_();
    }

    @Override protected void m_7380_(CompoundTag tag) { tag.m_128376_("Age", (short) age); tag.m_128376_("Value", (short) f_20770_); tag.m_128405_("Count", count); }
    @Override protected void m_7378_(CompoundTag tag) { age = tag.m_128448_("Age"); f_20770_ = tag.m_128448_("Value"); count = Math.max(tag.m_128451_("Count"), 1); }
}
