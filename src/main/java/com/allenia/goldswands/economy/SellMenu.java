/*
 * Builds a 54-slot chest-style sell screen from two containers: deposit slots where the player
 * drops items, and a fixed control row whose middle slot shows a priced Sell clay. Every change to
 * the deposit rebuilds that clay through refreshButton, which prices each stack with ItemPrices. A
 * pickup click on the clay runs sell, which credits EcoBalances and empties only the sellable
 * stacks. Closing the menu runs giveBack, which hands every leftover item back to the player.
 */
package com.allenia.goldswands.economy;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The sell interface: 45 deposit slots, a row of filler glass above the player inventory, and a
 * green "Sell" clay in the centre of the glass row. Clicking the clay sells whatever sellable
 * stacks are in the deposit slots; closing the menu returns every remaining item to the player.
 */
public class SellMenu extends AbstractContainerMenu {

    private static final int DEPOSIT = 45;
    private static final int ROW = 9;
    /**
     * With integer division, 45 + 9 / 2 = 49. That is the menu index of controls slot 4, the slot
     * refreshButton fills with the clay.
     */
    private static final int BUTTON = DEPOSIT + ROW / 2;
    /**
     * Menu indices run 0–44 for the deposit, 45–53 for the controls and 54–89 for the player,
     * since PLAYER_END = 54 + 36 = 90 is exclusive. These ranges match the order in which the
     * constructor's loops register slots.
     */
    private static final int PLAYER_START = DEPOSIT + ROW;
    private static final int PLAYER_END = PLAYER_START + 36;

    private final MinecraftServer server;
    /**
     * Owns everything the player puts in to sell; sell empties the sold slots, and giveBack
     * empties the rest on close.
     */
    private final SimpleContainer deposit = new SimpleContainer(DEPOSIT);
    /** Eight glass panes plus the central clay button; fixed contents, never pickable. */
    private final SimpleContainer controls = new SimpleContainer(ROW);

    public SellMenu(int id, Inventory playerInv, MinecraftServer server) {
        super(MenuType.f_39962_, id); // generic 9x6
        this.server = server;

        for (int i = 0; i < DEPOSIT; i++) {
            // Five rows of nine at 18-pixel spacing, so i = 10 lands at x 26, y 36.
            m_38897_(new Slot(deposit, i, 8 + (i % ROW) * 18, 18 + (i / ROW) * 18));
        }
        // The whole row is the button: glass around, the green clay in the middle slot.
        for (int i = 0; i < ROW; i++) {
            // Both overrides answer false for every stack and player. Together with the checks in
            // m_150399_, m_5882_ and m_7648_, this keeps the control row fixed.
            m_38897_(new Slot(controls, i, 8 + i * 18, 108) {
                @Override
                public boolean m_5857_(ItemStack stack) { return false; }
                @Override
                public boolean m_8010_(Player player) { return false; }
            });
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < ROW; c++) {
                // Index c + r * 9 + 9 maps the three main rows to inventory indices 9–35, and the
                // hotbar loop below covers 0–8.
                m_38897_(new Slot(playerInv, c + r * ROW + ROW, 8 + c * 18, 140 + r * 18));
            }
        }
        for (int c = 0; c < ROW; c++) {
            m_38897_(new Slot(playerInv, c, 8 + c * 18, 198));
        }

        // Each control slot gets its own copy of the blank-named filler, and slot 4 is overwritten
        // by refreshButton right after.
        ItemStack filler = new ItemStack(Items.f_42183_);
        filler.m_41714_(Component.m_237113_(" "));
        for (int i = 0; i < ROW; i++) controls.m_6836_(i, filler.m_41777_());

        // The listener reprices the clay on every deposit change. The direct call below is still
        // needed so the clay exists before anything is deposited.
        deposit.m_19164_(c -> refreshButton());
        refreshButton();
    }

    /** The Sell slot holds a clay reflecting the current contents, with dynamic total + hints. */
    private void refreshButton() {
        // Sellable stacks add their cents to total, and every other non-empty stack adds its item
        // count to unsellable. For example, two unsellable stacks of 3 and 5 show "8 unsellable
        // item(s)".
        long total = 0;
        int unsellable = 0;
        for (int i = 0; i < DEPOSIT; i++) {
            ItemStack s = deposit.m_8020_(i);
            if (s.m_41619_()) continue;
            ItemPrices.StackPrice p = ItemPrices.stackPrice(server, s);
            if (p.verdict() == ItemPrices.Verdict.SELLABLE) total += p.cents();
            else unsellable += s.m_41613_();
        }
        // A fresh stack replaces the one in controls slot 4 each time, so no stale lore survives a
        // change.
        ItemStack button = new ItemStack(Items.f_42616_);
        button.m_41714_(Component.m_237113_("Sell")
                .m_130938_(st -> st.m_131140_(ChatFormatting.GREEN).m_131155_(false).m_131136_(true)));
        ListTag lore = new ListTag();
        lore.add(loreLine(Component.m_237113_("Total: " + Money.format(total))
                .m_130938_(st -> st.m_131140_(ChatFormatting.GOLD).m_131155_(false))));
        if (unsellable > 0) {
            lore.add(loreLine(Component.m_237113_(unsellable + " unsellable item(s) will stay here")
                    .m_130938_(st -> st.m_131140_(ChatFormatting.RED).m_131155_(false))));
        }
        lore.add(loreLine(Component.m_237113_("Closing without selling returns everything")
                .m_130938_(st -> st.m_131140_(ChatFormatting.GRAY).m_131155_(false))));
        // Lore is stored as a list of JSON text strings under display/Lore, one line per loreLine
        // result.
        button.m_41698_("display").m_128365_("Lore", lore);
        controls.m_6836_(4, button);
    }

    private static StringTag loreLine(Component component) {
        return StringTag.m_129297_(Component.Serializer.m_130703_(component));
    }

    private void sell(ServerPlayer player) {
        if (!ServerEcoState.isEnabled(server)) {
            player.m_6915_(); // economy is disabled; close the menu instead of selling
            return;
        }
        long totalCents = 0;
        int items = 0;
        // Only SELLABLE stacks are summed, counted and emptied; any other stack stays in the
        // deposit for giveBack on close.
        for (int i = 0; i < DEPOSIT; i++) {
            ItemStack s = deposit.m_8020_(i);
            ItemPrices.StackPrice p = ItemPrices.stackPrice(server, s);
            if (p.verdict() == ItemPrices.Verdict.SELLABLE) {
                totalCents += p.cents();
                items += s.m_41613_();
                deposit.m_6836_(i, ItemStack.f_41583_);
            }
        }
        // items counts single items, not stacks, so zero means nothing was sold and neither the
        // deposit nor the balance changed.
        if (items == 0) {
            player.m_213846_(Component.m_237113_("Nothing in the menu can be sold.").m_130940_(ChatFormatting.RED));
            return;
        }
        // EcoBalances.add returns the new balance, which the message shows after the sold total.
        long balance = EcoBalances.add(server, player.m_20148_(), totalCents);
        player.m_213846_(Component.m_237113_("Sold " + items + " item(s) for "
                + Money.format(totalCents) + ". Balance: " + Money.format(balance))
                .m_130940_(ChatFormatting.GREEN));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_,
                SoundSource.PLAYERS, 0.6F, 1.2F);
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // The control row is a display: only the clay Sell slot reacts, everything else swallowed.
        if (slotId >= DEPOSIT && slotId < PLAYER_START) {
            // Only a PICKUP click on index 49 by a ServerPlayer sells. Every other click in 45–53
            // returns without calling super, so nothing moves.
            if (slotId == BUTTON && type == ClickType.PICKUP && player instanceof ServerPlayer sp) {
                sell(sp);
            }
            return;
        }
        super.m_150399_(slotId, button, type, player);
    }

    /** Double-click collection never pulls items out of the control slots. */
    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        return slot.f_40218_ != controls && super.m_5882_(stack, slot);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        // Shift-clicking an empty slot or any control slot moves nothing.
        if (!slot.m_6657_() || slot.f_40218_ == controls) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Deposit stacks go into the player range 54–90, filled from the end; player stacks go
        // into deposit slots 0–45, filled from the start. The control row is never a target.
        boolean moved = index < DEPOSIT
                ? this.m_38903_(stack, PLAYER_START, PLAYER_END, true)
                : this.m_38903_(stack, 0, DEPOSIT, false);
        if (!moved) return ItemStack.f_41583_;
        // If the whole stack moved, the slot is emptied; otherwise it is only marked changed. copy
        // is the stack as it was before the move.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Always true, so the menu stays open regardless of the player's position.
        return true;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Runs after super so that, on every close, the remaining deposit goes back to the player,
        // including after sell left unsellable items behind.
        giveBack(player, deposit);
    }

    private static void giveBack(Player player, Container deposit) {
        for (int i = 0; i < deposit.m_6643_(); i++) {
            // Each stack is taken out of the container before being given to the player, so the
            // deposit ends empty.
            ItemStack stack = deposit.m_8016_(i);
            if (!stack.m_41619_()) player.m_150109_().m_150079_(stack);
        }
    }
}
