/*
 * Builds chest-shaped server menus whose top slots behave as buttons: nothing can be placed into
 * or taken from them, and clicks on them go to a replaceable ClickHandler. A caller opens a menu
 * with a fill callback that sets item stacks and the handler; refill reruns such a callback on the
 * live menu to switch pages. The player's own inventory sits below as ordinary slots, but
 * shift-clicks and double-click collection are blocked so no item crosses into or out of the top
 * area. Static helpers build named buttons, lore lines and a filler stack.
 */
package com.allenia.goldswands.economy;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Tiny chest-menu engine: a server-side {@link AbstractContainerMenu} the
 * player can't take from. The top slots act as buttons; clicks on them are
 * dispatched on the server thread to a {@link ClickHandler}.
 */
public class ChestGui extends AbstractContainerMenu {

    /**
     * Receives clicks on top slots only; clicks in the player inventory never reach it.
     */
    public interface ClickHandler {
        /** @param slot clicked slot within the chest area.
         *  @param button 0 = left, 1 = right (ClickType.PICKUP). */
        void onClick(ServerPlayer player, int slot, ClickType type, int button);
    }

    /**
     * Holds the button stacks; its size is fixed at rows * 9.
     */
    private final SimpleContainer top;
    private final int size;
    /**
     * Starts as a no-op so a menu filled without a handler ignores clicks.
     */
    private ClickHandler handler = (p, s, t, b) -> {
    };

    private ChestGui(int id, Inventory playerInv, int rows) {
        super(typeFor(rows), id);
        this.size = rows * 9;
        this.top = new SimpleContainer(size);
        for (int i = 0; i < size; i++) {
            // Top slots sit on an 18-pixel grid starting at x 8, y 18, and refuse both placing and
            // taking.
            m_38897_(new Slot(top, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return false;
                }

                @Override
                public boolean m_8010_(Player player) {
                    return false;
                }
            });
        }
        // For 3 rows: y = 18 + 54 + 13 = 85, and the hotbar row lands at 85 + 58 = 143.
        int y = 18 + rows * 18 + 13;
        // The player's inventory: three rows, then the hotbar.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                m_38897_(new Slot(playerInv, c + r * 9 + 9, 8 + c * 18, y + r * 18));
        for (int c = 0; c < 9; c++)
            m_38897_(new Slot(playerInv, c, 8 + c * 18, y + 58));
    }

    /**
     * Rows 1 to 5 pick their own type; every other value falls to the default case.
     */
    private static MenuType<?> typeFor(int rows) {
        return switch (rows) {
            case 1 -> MenuType.f_39957_;
            case 2 -> MenuType.f_39958_;
            case 3 -> MenuType.f_39959_;
            case 4 -> MenuType.f_39960_;
            case 5 -> MenuType.f_39961_;
            default -> MenuType.f_39962_;
        };
    }

    /** Opens a new menu via a simple one-shot MenuProvider, built by {@code fill}. */
    public static void open(ServerPlayer player, Component title, int rows, Consumer<ChestGui> fill) {
        // The fill callback runs before the menu is returned, so items and handler are set before
        // the menu is shown.
        player.m_5893_(new SimpleMenuProvider((id, inv, p) -> {
            ChestGui gui = new ChestGui(id, inv, rows);
            fill.accept(gui);
            return gui;
        }, title));
    }

    /** Schedules {@code action} as a tick task on the server thread. */
    public static void later(ServerPlayer player, Runnable action) {
        // Passing the current tick count makes the task eligible to run on the next pass of the
        // server's task queue.
        player.f_8924_.m_6937_(new TickTask(
                player.f_8924_.m_129921_(), action));
    }

    /** Rebuilds the menu's contents in place: clears the top slots, drops the
     *  old click handler, fills again and pushes the result to the viewer. */
    public void refill(Consumer<ChestGui> fill) {
        for (int i = 0; i < size; i++) top.m_6836_(i, ItemStack.f_41583_);
        // Dropping the old handler keeps a previous page's buttons from firing if fill sets none.
        handler = (p, s, t, b) -> {
        };
        fill.accept(this);
        m_38946_();
    }

    public int size() {
        return size;
    }

    public void set(int slot, ItemStack stack) {
        top.m_6836_(slot, stack);
    }

    public void onClick(ClickHandler handler) {
        this.handler = handler;
    }

    /** Fills every still-empty top slot (backdrop filler) in one pass. */
    public void fillEmpty(ItemStack filler) {
        for (int i = 0; i < size; i++)
            if (top.m_8020_(i).m_41619_()) top.m_6836_(i, filler.m_41777_());
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Top-slot clicks never reach the base class, so no item moves; clicks from a non-server
        // player are ignored.
        if (slotId >= 0 && slotId < size) {
            if (player instanceof ServerPlayer sp) handler.onClick(sp, slotId, type, button);
            return;
        }
        // Shift-clicks in the player inventory are dropped too, since they could push items into
        // the top slots.
        if (type == ClickType.QUICK_MOVE) return; // shift-clicks do nothing
        super.m_150399_(slotId, button, type, player);
    }

    @Override
    public boolean m_5882_(ItemStack carried, Slot slot) {
        // The double-click "collect matching" sweep scans every slot,
        // including our locked top ones — guard it too or holding the
        // matching item while double-clicking pulls it out.
        return slot.f_40218_ != top && super.m_5882_(carried, slot);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returning empty ends any quick-move without moving a stack.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu is never closed by this validity check.
        return true;
    }

    // --- item builders ---

    /** A named button (italics stripped; custom item names are italic by
     *  default), with optional lore lines. */
    public static ItemStack button(Item item, Component name, Component... lore) {
        ItemStack s = new ItemStack(item);
        // The name passes through plain so it shows upright rather than italic.
        s.m_41714_(plain(name));
        return addLore(s, lore);
    }

    public static ItemStack filler() {
        ItemStack s = new ItemStack(Items.f_42183_);
        s.m_41714_(Component.m_237113_(" "));
        return s;
    }

    /** Appends lore lines (italics stripped) to a stack's tooltip. */
    public static ItemStack addLore(ItemStack stack, Component... lines) {
        // With no lines the stack is returned without a display tag being added.
        if (lines.length == 0) return stack;
        CompoundTag display = stack.m_41698_("display");
        // Reads the existing lore list of string tags (NBT type 8), so new lines are appended
        // after old ones.
        ListTag lore = display.m_128437_("Lore", 8);
        for (Component line : lines)
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(plain(line))));
        display.m_128365_("Lore", lore);
        return stack;
    }

    private static Component plain(Component c) {
        MutableComponent m = c.m_6881_();
        // Works on a copy of the component and only turns italic off in its style.
        return m.m_130938_(s -> s.m_131155_(false));
    }

    public static Component line(String text, ChatFormatting color) {
        return Component.m_237113_(text).m_130940_(color);
    }
}
