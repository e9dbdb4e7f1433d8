// Stand-in for Minecraft's MerchantContainer: the two payment slots and the result slot of a merchant menu; a change of payment finds the offer they pay for (the selected one first, either order) and puts its result in the result slot.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantContainer extends SimpleContainer {
    private final Merchant merchant;
    private MerchantOffer activeOffer;
    private int selectionHint;

    public MerchantContainer(Merchant merchant) { super(3); this.merchant = merchant; }

    @Override public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (slot == 2 && !stack.m_41619_()) { f_19147_.set(2, ItemStack.f_41583_); return stack; }
        ItemStack out = super.m_7407_(slot, count);
        if (slot != 2) updateSellItem();
        return out;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        super.m_6836_(slot, stack);
        if (slot != 2) updateSellItem();
    }
    @Override public boolean m_6542_(Player player) { return merchant.getTradingPlayer() == player; }

    public void updateSellItem() {
        activeOffer = null;
        ItemStack a = m_8020_(0).m_41619_() ? m_8020_(1) : m_8020_(0);
        ItemStack b = m_8020_(0).m_41619_() ? ItemStack.f_41583_ : m_8020_(1);
        MerchantOffers offers = merchant.m_6616_();
        ItemStack result = ItemStack.f_41583_;
        if (!a.m_41619_() && !offers.isEmpty()) {
            MerchantOffer offer = offers.getRecipeFor(a, b, selectionHint);
            if (offer == null || offer.m_45380_()) {
                activeOffer = offer;
                offer = offers.getRecipeFor(b, a, selectionHint);
            }
            if (offer != null && !offer.m_45380_()) { activeOffer = offer; result = offer.m_45370_(); }
        }
        f_19147_.set(2, result);
        m_6596_();
        // Minecraft skips this call when both payment slots are empty and also records the offer's
        // experience for the screen, and this stub does neither.
        merchant.notifyTradeUpdated(result);
    }

    public MerchantOffer getActiveOffer() { return activeOffer; }
    public void setSelectionHint(int hint) { selectionHint = hint; updateSellItem(); }
}
