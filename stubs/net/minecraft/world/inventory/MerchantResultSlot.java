// Stand-in for Minecraft's MerchantResultSlot: the trade's result; taking it takes the offer's costs from the payment slots and tells the merchant of the trade.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantResultSlot extends Slot {
    private final MerchantContainer slots;
    private final Merchant merchant;

    public MerchantResultSlot(Player player, Merchant merchant, MerchantContainer slots, int slot, int x, int y) {
        super(slots, slot, x, y);
        this.merchant = merchant;
        this.slots = slots;
    }

    @Override public boolean m_5857_(ItemStack stack) { return false; }

    /**
     * Awards no traded-with-villager stat and makes no crafted-by callback here, unlike Minecraft,
     * which does both on take.
     */
    @Override public void m_142406_(Player player, ItemStack taken) {
        MerchantOffer offer = slots.getActiveOffer();
        if (offer != null) {
            ItemStack a = slots.m_8020_(0), b = slots.m_8020_(1);
            if (offer.take(a, b) || offer.take(b, a)) {
                merchant.notifyTrade(offer);
                slots.m_6836_(0, a);
                slots.m_6836_(1, b);
            }
            merchant.overrideXp(merchant.getVillagerXp() + offer.m_45379_());
        }
        m_6654_();
    }
}
