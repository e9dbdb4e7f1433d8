// Stand-in for Minecraft's FishingRodItem: a damageable rod; casting makes no hook (no fishing), use passes.
package net.minecraft.world.item;

import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties props) { super(props); }

    @Override public int getEnchantmentValue() { return 1; }
    @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return ToolActions.DEFAULT_FISHING_ROD_ACTIONS.contains(action); }
}
