// Stand-in for Minecraft's Villager: keeps villager data, gossip and a brain with the job and home memories; no trading, work or breeding AI; a jobless level-1 villager loses its profession as in the game.
package net.minecraft.world.entity.npc;

import com.google.common.collect.ImmutableList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1);
    private final GossipContainer gossips = new GossipContainer();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return (AgeableMob) m_6095_().m_20615_(level); }

    @Override protected Brain.Provider<Villager> m_5490_() {
        return Brain.m_21923_(ImmutableList.of(MemoryModuleType.f_26359_, MemoryModuleType.f_26360_, MemoryModuleType.f_26361_, MemoryModuleType.f_26362_,
                MemoryModuleType.f_26370_, MemoryModuleType.f_26371_, MemoryModuleType.f_26372_, MemoryModuleType.f_26381_, MemoryModuleType.f_26382_), ImmutableList.of());
    }

    @SuppressWarnings("unchecked")
    @Override public Brain<Villager> m_6274_() { return (Brain<Villager>) super.m_6274_(); }

    /** Makes a fresh brain for the villager's current profession, as the game does when the job changes. */
    public void m_35483_(ServerLevel level) { f_20939_ = m_5490_().m_22073_(null); }

    /** Behaviours are not rebuilt; the step keeps ResetProfession's plain rule: a level-1 villager (no trading, so no experience) without a job site loses its profession, then its brain is refreshed. */
    @Override protected void m_8024_() {
        super.m_8024_();
        VillagerProfession p = villagerData.m_35571_();
        if (p != VillagerProfession.f_35585_ && p != VillagerProfession.f_35596_ && villagerData.m_35576_() <= 1
                && !m_6274_().m_21874_(MemoryModuleType.f_26360_) && m_9236_() instanceof ServerLevel level) {
            m_34375_(villagerData.m_35565_(VillagerProfession.f_35585_));
            m_35483_(level);
        }
    }

    public VillagerData m_7141_() { return villagerData; }
    public void m_34375_(VillagerData data) { villagerData = data; }
    public GossipContainer m_35517_() { return gossips; }
    /** No trading screen here, so never trading. */
    public boolean m_35306_() { return false; }

    /** Forgets a point-of-interest memory; the POI ticket itself is not tracked per villager here. */
    public void m_35428_(MemoryModuleType<net.minecraft.core.GlobalPos> memory) { m_6274_().m_21936_(memory); }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        VillagerProfession p = villagerData.m_35571_();
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.VILLAGER_PROFESSIONS.getKey(p);
        CompoundTag data = new CompoundTag();
        data.m_128359_("profession", key != null ? key.toString() : "minecraft:" + p.name());
        tag.m_128365_("VillagerData", data);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (!tag.m_128425_("VillagerData", 10)) return;
        net.minecraft.resources.ResourceLocation id = new net.minecraft.resources.ResourceLocation(tag.m_128469_("VillagerData").m_128461_("profession"));
        VillagerProfession p = net.minecraftforge.registries.ForgeRegistries.VILLAGER_PROFESSIONS.getValue(id);
        if (p == null) p = VillagerProfession.VANILLA.stream().filter(v -> v.name().equals(id.m_135815_())).findFirst().orElse(VillagerProfession.f_35585_);
        m_34375_(villagerData.m_35565_(p));
    }
}
