// Stand-in for Minecraft's InventoryMenu: the player's own menu (2x2 crafting with result, armour, 27 main, 9 hotbar and offhand slots); crafting uses the level's recipes.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class InventoryMenu extends AbstractContainerMenu {
    public static final int f_150584_ = 0, f_150585_ = 1, f_150586_ = 5, f_150587_ = 5, f_150588_ = 9, f_150589_ = 9, f_150590_ = 36, f_150591_ = 36, f_150592_ = 45, f_150593_ = 45;
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();
    public final boolean f_39813_;
    private final Player owner;

    public InventoryMenu(Inventory inv, boolean active, Player owner) {
        super(null, 0);
        this.f_39813_ = active; this.owner = owner;
        m_38897_(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
        for (int i = 0; i < 2; i++) for (int j = 0; j < 2; j++) m_38897_(new Slot(craftSlots, j + i * 2, 98 + j * 18, 18 + i * 18));
        for (int k = 0; k < 4; k++) {
            EquipmentSlot eq = ARMOR[k];
            m_38897_(new Slot(inv, 39 - k, 8, 8 + k * 18) {
                @Override public int m_6641_() { return 1; }
                // Minecraft's armour slots also stop a non-creative player from taking out an item
                // with Curse of Binding, but this stub has no such check.
                @Override public boolean m_5857_(ItemStack s) { return s.canEquip(eq, owner); }
            });
        }
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, 142));
        m_38897_(new Slot(inv, 40, 77, 62));
    }

    @Override public void m_6199_(Container container) {
        // Minecraft sets the craft result only on the server, but this stub computes it on either
        // side.
        if (owner == null || owner.m_9236_() == null || owner.m_9236_().m_7465_() == null) return;
        ItemStack out = owner.m_9236_().m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, owner.m_9236_())
                .map(r -> r.m_5874_(craftSlots, owner.m_9236_().m_9598_())).orElse(ItemStack.f_41583_);
        resultSlots.m_6836_(0, out);
    }
    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        resultSlots.m_6211_();
        if (!player.m_9236_().f_46443_) m_150411_(player, craftSlots);
    }
    @Override public boolean m_6875_(Player player) { return true; }

    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        boolean moved;
        if (index == 0) moved = m_38903_(stack, 9, 45, true);
        else if (index < 9) moved = m_38903_(stack, 9, 45, false);
        else if (index < 36) moved = m_38903_(stack, 36, 45, false);
        else if (index < 45) moved = m_38903_(stack, 9, 36, false);
        else moved = m_38903_(stack, 9, 45, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        if (stack.m_41613_() == before.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return before;
    }

    public CraftingContainer m_39730_() { return craftSlots; }
}
