// Stand-in for Minecraft's Merchant: a trader with offers, a trading player and villager XP; opening the trading screen opens the merchant menu and sends the offers.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);
    Player getTradingPlayer();
    MerchantOffers m_6616_();
    void overrideOffers(MerchantOffers offers);
    void notifyTrade(MerchantOffer offer);
    default void notifyTradeUpdated(ItemStack stack) {}
    int getVillagerXp();
    void overrideXp(int xp);
    boolean isClientSide();

    /** Opens the merchant menu for the player and, when it has offers, sends them with the trader's level and XP, as the game does. */
    default void openTradingScreen(Player player, Component title, int level) {
        OptionalInt id = player.m_5893_(new SimpleMenuProvider((i, inv, p) -> new MerchantMenu(i, inv, this), title));
        if (id.isPresent() && player instanceof ServerPlayer sp && !m_6616_().isEmpty()) sp.sendMerchantOffers(id.getAsInt(), m_6616_(), level, getVillagerXp());
    }
}
