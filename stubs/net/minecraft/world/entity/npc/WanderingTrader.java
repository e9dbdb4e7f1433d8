// Stand-in for Minecraft's WanderingTrader: a trader whose offers are a few generic listings and one rare listing from the wanderer tables; right-clicking opens trading at level 1; a trade gives the player an orb; no wandering, despawning or llamas.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return null; }

    /** Right-click: a grown trader with offers opens trading for the player. */
    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (!m_6084_() || m_35306_() || m_6162_()) return super.m_6071_(player, hand);
        if (!m_6616_().isEmpty() && !m_9236_().f_46443_) {
            setTradingPlayer(player);
            openTradingScreen(player, m_5446_(), 1);
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    /** Five generic listings and one rare one (the rare list stays empty while vanilla's own listings are not rebuilt). */
    @Override protected void m_7604_() {
        VillagerTrades.ItemListing[] generic = VillagerTrades.f_35628_.get(1);
        VillagerTrades.ItemListing[] rare = VillagerTrades.f_35628_.get(2);
        if (generic == null || rare == null) return;
        addOffersFromItemListings(m_6616_(), generic, 5);
        if (rare.length == 0) return;
        MerchantOffer offer = rare[f_19796_.m_188503_(rare.length)].m_213663_(this, f_19796_);
        if (offer != null) m_6616_().add(offer);
    }

    @Override protected void m_8058_(MerchantOffer offer) {
        if (offer.shouldRewardExp()) m_9236_().m_7967_(new ExperienceOrb(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), 3 + f_19796_.m_188503_(4)));
    }
}
