// Stand-in for Minecraft's MerchantScreen: the merchant menu's screen; its seven trade rows are buttons (labelled here with the number of the trade they show, the game draws the trade instead); pressing one selects that trade as the game's select-trade packet does; the mouse wheel scrolls the rows; drawing is a no-op.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraftforge.network.LocalConnection;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final int NUMBER_OF_OFFER_BUTTONS = 7;
    private final TradeOfferButton[] tradeOfferButtons = new TradeOfferButton[NUMBER_OF_OFFER_BUTTONS];
    private int shopItem;
    private int scrollOff;

    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 276;
        this.f_97730_ = 107;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        for (int l = 0; l < NUMBER_OF_OFFER_BUTTONS; l++) {
            tradeOfferButtons[l] = m_142416_(new TradeOfferButton(f_97735_ + 5, f_97736_ + 16 + 20 * l, l, b -> {
                if (b instanceof TradeOfferButton t) {
                    shopItem = t.index + scrollOff;
                    postButtonClick();
                }
            }));
        }
        showRows();
    }

    /** What the game's select-trade packet does: select the trade here and on the server, each moving its costs into the payment slots. */
    private void postButtonClick() {
        f_97732_.setSelectionHint(shopItem);
        f_97732_.tryMoveItems(shopItem);
        ServerPlayer sp = LocalConnection.clientPlayer();
        if (sp != null) sp.f_8906_.handleSelectTrade(shopItem);
    }

    /** A row shows a trade only where there is one (the game sets this as it draws). */
    private void showRows() {
        for (TradeOfferButton b : tradeOfferButtons) {
            if (b == null) continue;
            b.f_93624_ = b.index + scrollOff < f_97732_.getOffers().size();
            b.m_93666_(Component.m_237113_(String.valueOf(b.index + scrollOff + 1)));
        }
    }

    @Override
    protected void m_181908_() {
        showRows();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int size = f_97732_.getOffers().size();
        if (size > NUMBER_OF_OFFER_BUTTONS) scrollOff = (int) Math.max(0, Math.min(size - NUMBER_OF_OFFER_BUTTONS, scrollOff - delta));
        showRows();
        return true;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        showRows();
    }

    class TradeOfferButton extends Button {
        final int index;

        TradeOfferButton(int x, int y, int index, OnPress onPress) {
            super(x, y, 88, 20, Component.m_237119_(), onPress);
            this.index = index;
            this.f_93624_ = false;
        }
    }
}
