// Stand-in for Minecraft's ClientSideMerchant: the client's copy of the trader behind a merchant menu; keeps the offers and XP the server sent; a trade here only counts a use.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class ClientSideMerchant implements Merchant {
    private final Player source;
    private MerchantOffers offers = new MerchantOffers();
    private int xp;

    public ClientSideMerchant(Player source) { this.source = source; }

    @Override public Player getTradingPlayer() { return source; }
    @Override public void setTradingPlayer(Player player) {}
    @Override public MerchantOffers m_6616_() { return offers; }
    @Override public void overrideOffers(MerchantOffers offers) { this.offers = offers; }
    @Override public void notifyTrade(MerchantOffer offer) { offer.m_45374_(); }
    @Override public int getVillagerXp() { return xp; }
    @Override public void overrideXp(int xp) { this.xp = xp; }
    @Override public boolean isClientSide() { return true; }
}
