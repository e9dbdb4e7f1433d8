// Stand-in for Minecraft's ResultSlot: the crafting output slot; taking from it uses up one of each grid ingredient and leaves their remainders.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container result, int slot, int x, int y) {
        super(result, slot, x, y);
        this.player = player; this.craftSlots = craftSlots;
    }

    @Override public boolean m_5857_(ItemStack stack) { return false; }

    /**
     * Skips crafting advancements, the crafted-by callback and Forge's crafting-player hook,
     * unlike Minecraft.
     */
    @Override public void m_142406_(Player player, ItemStack taken) {
        // With no recipe manager nothing is consumed; Minecraft always asks the level's recipe
        // manager.
        if (player.m_9236_().m_7465_() == null) { super.m_142406_(player, taken); return; }
        NonNullList<ItemStack> rest = player.m_9236_().m_7465_().m_44069_(RecipeType.f_44107_, craftSlots, player.m_9236_());
        for (int i = 0; i < rest.size(); i++) {
            ItemStack here = craftSlots.m_8020_(i);
            ItemStack left = rest.get(i);
            if (!here.m_41619_()) { craftSlots.m_7407_(i, 1); here = craftSlots.m_8020_(i); }
            if (left.m_41619_()) continue;
            if (here.m_41619_()) craftSlots.m_6836_(i, left);
            else if (ItemStack.m_150942_(here, left)) { left.m_41769_(here.m_41613_()); craftSlots.m_6836_(i, left); }
            else if (!player.m_150109_().m_36054_(left)) player.m_36176_(left, false);
        }
        super.m_142406_(player, taken);
    }
}
