// Stand-in for Minecraft's ChestMenu: a container of 1-6 rows of nine plus the player inventory; shift-click moves between them.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int id, Inventory inv, int rows) { this(type, id, inv, new SimpleContainer(9 * rows), rows); }
    public ChestMenu(MenuType<?> type, int id, Inventory inv, Container container, int rows) {
        super(type, id);
        // Minecraft's ChestMenu checks that the container holds at least rows times nine slots,
        // but this stub builds the slots without that check.
        this.container = container; this.containerRows = rows;
        container.m_5856_(inv.f_35978_);
        for (int r = 0; r < rows; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        int off = (rows - 4) * 18;
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 103 + r * 18 + off));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, 161 + off));
    }

    public static ChestMenu m_39237_(int id, Inventory inv, Container container) { return new ChestMenu(MenuType.f_39959_, id, inv, container, 3); }

    @Override public boolean m_6875_(Player player) { return container.m_6542_(player); }
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        int n = containerRows * 9;
        if (index < n ? !m_38903_(stack, n, f_38839_.size(), true) : !m_38903_(stack, 0, n, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return before;
    }
    @Override public void m_6877_(Player player) { super.m_6877_(player); container.m_5785_(player); }
}
