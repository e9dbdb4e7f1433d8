// Stand-in for Minecraft's CraftingMenu: the crafting table's menu (result, 3x3 grid, 27 main and 9 hotbar slots); the result follows the level's crafting recipes, the grid goes back to the player on close; no recipe book.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;

public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerLevelAccess access;

    public CraftingMenu(int id, Inventory inv) { this(id, inv, ContainerLevelAccess.f_39287_); }
    public CraftingMenu(int id, Inventory inv, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, id);
        this.access = access;
        m_38897_(new ResultSlot(inv.f_35978_, craftSlots, resultSlots, 0, 124, 35));
        for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) m_38897_(new Slot(craftSlots, j + i * 3, 30 + j * 18, 17 + i * 18));
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, 142));
    }

    /** The grid changed: on the server, the first matching crafting recipe's result goes into the result slot. */
    @Override public void m_6199_(Container container) {
        access.m_39292_((level, pos) -> {
            if (level.f_46443_ || level.m_7465_() == null) return;
            ItemStack out = level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level)
                    .map(r -> r.m_5874_(craftSlots, level.m_9598_())).orElse(ItemStack.f_41583_);
            // Minecraft also applies the limited-crafting rule through the result container and
            // sends the new result slot to the server player in a packet, while this stub only
            // sets the slot.
            resultSlots.m_6836_(0, out);
        });
    }
    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        access.m_39292_((level, pos) -> m_150411_(player, craftSlots));
    }
    @Override public boolean m_6875_(Player player) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(Blocks.f_50091_) && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        boolean moved;
        if (index == 0) moved = m_38903_(stack, 10, 46, true);
        else if (index < 10) moved = m_38903_(stack, 10, 46, false);
        else if (index < 37) moved = m_38903_(stack, 37, 46, false);
        else moved = m_38903_(stack, 10, 37, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        if (stack.m_41613_() == before.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return before;
    }
}
