// Stand-in for Minecraft's FurnaceMenu: ingredient, fuel and result slots over a furnace container plus its four progress ints.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FurnaceMenu extends AbstractContainerMenu {
    private final Container container;
    private final ContainerData data;

    public FurnaceMenu(int id, Inventory inv) { this(id, inv, new SimpleContainer(3), new SimpleData(4)); }
    public FurnaceMenu(int id, Inventory inv, Container container, ContainerData data) {
        super(MenuType.FURNACE, id);
        this.container = container; this.data = data;
        m_38897_(new Slot(container, 0, 56, 17));
        m_38897_(new Slot(container, 1, 56, 53));
        m_38897_(new Slot(container, 2, 116, 35) { @Override public boolean m_5857_(ItemStack s) { return false; } });
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, 142));
        m_38884_(data);
    }

    @Override public boolean m_6875_(Player player) { return container.m_6542_(player); }
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        // Minecraft sends an inventory item to the ingredient slot only if it smelts and to the
        // fuel slot only if it burns, and otherwise moves it between main and hotbar, while this
        // stub tries both slots for any item.
        if (index < 3 ? !m_38903_(stack, 3, 39, true) : !m_38903_(stack, 0, 2, false)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        return before;
    }

    private record SimpleData(int[] values) implements ContainerData {
        SimpleData(int n) { this(new int[n]); }
        @Override public int m_6413_(int i) { return values[i]; }
        @Override public void m_8050_(int i, int v) { values[i] = v; }
        @Override public int m_6499_() { return values.length; }
    }
}
