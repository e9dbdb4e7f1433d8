// Stand-in for Minecraft's AbstractVillager: an AgeableMob that trades: keeps its offers (filled from the trade tables the first time they are asked for, saved to NBT) and its trading player; a trade counts a use and rewards XP.
package net.minecraft.world.entity.npc;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob implements Merchant {
    private Player tradingPlayer;
    protected MerchantOffers offers;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    @Override public void setTradingPlayer(Player player) { tradingPlayer = player; }
    @Override public Player getTradingPlayer() { return tradingPlayer; }
    public boolean m_35306_() { return tradingPlayer != null; }

    /** The offers, filled from the trade tables when first asked for. */
    @Override public MerchantOffers m_6616_() {
        if (offers == null) {
            offers = new MerchantOffers();
            m_7604_();
        }
        return offers;
    }
    @Override public void overrideOffers(MerchantOffers offers) {}
    @Override public void overrideXp(int xp) {}
    @Override public int getVillagerXp() { return 0; }
    @Override public boolean isClientSide() { return m_9236_().f_46443_; }

    @Override public void notifyTrade(MerchantOffer offer) {
        offer.m_45374_();
        m_8058_(offer);
    }

    protected abstract void m_8058_(MerchantOffer offer);
    protected abstract void m_7604_();

    /** Adds offers from up to {@code max} different listings picked at random (all of them if there are no more). */
    protected void addOffersFromItemListings(MerchantOffers given, VillagerTrades.ItemListing[] listings, int max) {
        Set<Integer> picked = new LinkedHashSet<>();
        if (listings.length > max) while (picked.size() < max) picked.add(f_19796_.m_188503_(listings.length));
        else for (int i = 0; i < listings.length; i++) picked.add(i);
        for (int i : picked) {
            MerchantOffer offer = listings[i].m_213663_(this, f_19796_);
            if (offer != null) given.add(offer);
        }
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (!m_6616_().isEmpty()) tag.m_128365_("Offers", offers.createTag());
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128425_("Offers", 10)) offers = new MerchantOffers(tag.m_128469_("Offers"));
    }
}
