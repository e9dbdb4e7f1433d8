// Stand-in for Minecraft's MerchantMenu: two payment slots, the result slot and the player inventory; the offers (sent to the client's copy), selecting a trade moves its costs from the inventory into the payment slots; closing gives the payments back.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.ClientSideMerchant;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final MerchantContainer tradeContainer;
    private int merchantLevel;

    public MerchantMenu(int id, Inventory inv) { this(id, inv, new ClientSideMerchant(inv.f_35978_)); }
    public MerchantMenu(int id, Inventory inv, Merchant trader) {
        super(MenuType.MERCHANT, id);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer(trader);
        m_38897_(new Slot(tradeContainer, 0, 136, 37));
        m_38897_(new Slot(tradeContainer, 1, 162, 37));
        m_38897_(new MerchantResultSlot(inv.f_35978_, trader, tradeContainer, 2, 220, 37));
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + r * 9 + 9, 108 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 108 + c * 18, 142));
    }

    @Override public boolean m_6875_(Player player) { return trader.getTradingPlayer() == player; }

    public void setSelectionHint(int index) { tradeContainer.setSelectionHint(index); }
    public MerchantOffers getOffers() { return trader.m_6616_(); }
    public void setOffers(MerchantOffers offers) { trader.overrideOffers(offers); }
    public int getTraderXp() { return trader.getVillagerXp(); }
    public void setXp(int xp) { trader.overrideXp(xp); }
    public int getTraderLevel() { return merchantLevel; }
    public void setMerchantLevel(int level) { merchantLevel = level; }

    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        if (index == 2) {
            // After a shift-clicked result on the server, Minecraft also plays the trader's trade
            // sound, but this stub plays none.
            if (!m_38903_(stack, 3, 39, true)) return ItemStack.f_41583_;
        } else if (index < 2) {
            if (!m_38903_(stack, 3, 39, false)) return ItemStack.f_41583_;
        } else if (index < 30) {
            if (!m_38903_(stack, 30, 39, false)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 3, 30, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        if (stack.m_41613_() == before.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return before;
    }

    /** The select-trade step: what lies in the payment slots goes back to the inventory, then the trade's costs are moved there from the inventory. */
    public void tryMoveItems(int selected) {
        MerchantOffers offers = getOffers();
        if (selected < 0 || selected >= offers.size()) return;
        for (int i = 0; i < 2; i++) {
            ItemStack paid = tradeContainer.m_8020_(i);
            if (paid.m_41619_()) continue;
            if (!m_38903_(paid, 3, 39, true)) return;
            tradeContainer.m_6836_(i, paid);
        }
        if (tradeContainer.m_8020_(0).m_41619_() && tradeContainer.m_8020_(1).m_41619_()) {
            MerchantOffer offer = offers.get(selected);
            moveFromInventoryToPaymentSlot(0, offer.m_45358_());
            moveFromInventoryToPaymentSlot(1, offer.m_45364_());
        }
    }

    private void moveFromInventoryToPaymentSlot(int paymentSlot, ItemStack cost) {
        if (cost.m_41619_()) return;
        for (int i = 3; i < 39; i++) {
            ItemStack stack = f_38839_.get(i).m_7993_();
            if (stack.m_41619_() || !ItemStack.m_150942_(cost, stack)) continue;
            ItemStack here = tradeContainer.m_8020_(paymentSlot);
            int have = here.m_41619_() ? 0 : here.m_41613_();
            int move = Math.min(cost.m_41741_() - have, stack.m_41613_());
            ItemStack moved = stack.m_41777_();
            stack.m_41774_(move);
            moved.m_41764_(have + move);
            tradeContainer.m_6836_(paymentSlot, moved);
            if (have + move >= cost.m_41741_()) break;
        }
    }

    /** Closing: the trader stops trading, and the server gives the payments back (or drops them if the player is gone). */
    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        trader.setTradingPlayer(null);
        if (trader.isClientSide()) return;
        for (int i = 0; i < 2; i++) {
            ItemStack paid = tradeContainer.m_8016_(i);
            if (paid.m_41619_()) continue;
            // Minecraft also drops the payments for a server player who has disconnected and gives
            // nothing back to a live player that is not a server player, while this stub returns
            // them to any live server player and drops them in every other case.
            if (player.m_6084_() && player instanceof ServerPlayer) player.m_150109_().m_150079_(paid);
            else player.m_36176_(paid, false);
        }
    }
}
