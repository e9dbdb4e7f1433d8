// Stand-in for Minecraft's Villager: keeps villager data, XP, gossip and a brain with the job and home memories; right-clicking opens trading with offers from the trade tables for its profession and level, the player's reputation (gossip) moves its prices while trading, trades give XP and level it up as in the game; no work or breeding AI; a jobless level-1 villager that never traded loses its profession as in the game.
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
    private int villagerXp, updateMerchantTimer;
    private boolean increaseProfessionLevelOnUpdate;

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
        if (!m_35306_() && updateMerchantTimer > 0 && --updateMerchantTimer <= 0) {
            if (increaseProfessionLevelOnUpdate) {
                m_34375_(villagerData.m_35561_(villagerData.m_35576_() + 1));
                m_7604_();
                increaseProfessionLevelOnUpdate = false;
            }
            m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19605_, 200, 0));
        }
        super.m_8024_();
        VillagerProfession p = villagerData.m_35571_();
        if (p != VillagerProfession.f_35585_ && p != VillagerProfession.f_35596_ && villagerData.m_35576_() <= 1 && villagerXp == 0
                && !m_6274_().m_21874_(MemoryModuleType.f_26360_) && m_9236_() instanceof ServerLevel level) {
            m_34375_(villagerData.m_35565_(VillagerProfession.f_35585_));
            m_35483_(level);
        }
    }

    public VillagerData m_7141_() { return villagerData; }
    public void m_34375_(VillagerData data) { villagerData = data; }
    public GossipContainer m_35517_() { return gossips; }

    /** Right-click: a grown villager with offers opens trading for the player (a baby or one without offers only shakes its head). */
    @Override protected net.minecraft.world.InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        if (!m_6084_() || m_35306_() || m_5803_()) return super.m_6071_(player, hand);
        if (m_6162_() || m_6616_().isEmpty()) return net.minecraft.world.InteractionResult.m_19078_(m_9236_().f_46443_);
        if (!m_9236_().f_46443_) {
            int reputation = gossips.m_26195_(player.m_20148_(), t -> true);
            if (reputation != 0) for (net.minecraft.world.item.trading.MerchantOffer o : m_6616_()) o.m_45353_(-net.minecraft.util.Mth.m_14143_(reputation * o.m_45378_()));
            setTradingPlayer(player);
            openTradingScreen(player, m_5446_(), villagerData.m_35576_());
        }
        return net.minecraft.world.InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /** Offers from two listings of the trade table for its profession and level. */
    @Override protected void m_7604_() {
        it.unimi.dsi.fastutil.ints.Int2ObjectMap<VillagerTrades.ItemListing[]> table = VillagerTrades.f_35627_.get(villagerData.m_35571_());
        if (table == null || table.isEmpty()) return;
        VillagerTrades.ItemListing[] listings = table.get(villagerData.m_35576_());
        if (listings != null) addOffersFromItemListings(m_6616_(), listings, 2);
    }

    /** A trade's XP; reaching the level's threshold levels the villager up 40 ticks after trading ends; the player gets an orb. */
    @Override protected void m_8058_(net.minecraft.world.item.trading.MerchantOffer offer) {
        int xp = 3 + f_19796_.m_188503_(4);
        villagerXp += offer.m_45379_();
        int level = villagerData.m_35576_();
        if (VillagerData.m_35582_(level) && villagerXp >= VillagerData.m_35577_(level)) {
            updateMerchantTimer = 40;
            increaseProfessionLevelOnUpdate = true;
            xp += 5;
        }
        if (offer.shouldRewardExp()) m_9236_().m_7967_(new net.minecraft.world.entity.ExperienceOrb(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), xp));
    }

    @Override public int getVillagerXp() { return villagerXp; }

    /** Trading ends: the prices go back to the plain ones. */
    @Override public void setTradingPlayer(net.minecraft.world.entity.player.Player player) {
        boolean stopping = getTradingPlayer() != null && player == null;
        super.setTradingPlayer(player);
        if (stopping) for (net.minecraft.world.item.trading.MerchantOffer o : m_6616_()) o.resetSpecialPriceDiff();
    }

    /** Forgets a point-of-interest memory; the POI ticket itself is not tracked per villager here. */
    public void m_35428_(MemoryModuleType<net.minecraft.core.GlobalPos> memory) { m_6274_().m_21936_(memory); }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        VillagerProfession p = villagerData.m_35571_();
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.VILLAGER_PROFESSIONS.getKey(p);
        CompoundTag data = new CompoundTag();
        data.m_128359_("profession", key != null ? key.toString() : "minecraft:" + p.name());
        data.m_128405_("level", villagerData.m_35576_());
        tag.m_128365_("VillagerData", data);
        tag.m_128405_("Xp", villagerXp);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        villagerXp = tag.m_128451_("Xp");
        if (!tag.m_128425_("VillagerData", 10)) return;
        net.minecraft.resources.ResourceLocation id = new net.minecraft.resources.ResourceLocation(tag.m_128469_("VillagerData").m_128461_("profession"));
        VillagerProfession p = net.minecraftforge.registries.ForgeRegistries.VILLAGER_PROFESSIONS.getValue(id);
        if (p == null) p = VillagerProfession.VANILLA.stream().filter(v -> v.name().equals(id.m_135815_())).findFirst().orElse(VillagerProfession.f_35585_);
        int level = tag.m_128469_("VillagerData").m_128451_("level");
        m_34375_(villagerData.m_35565_(p).m_35561_(level > 0 ? level : villagerData.m_35576_()));
    }
}
