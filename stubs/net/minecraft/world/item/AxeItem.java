// Stand-in for Minecraft's AxeItem: a digger on the mineable/axe block tag; no block conversion on use (right-click passes).
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float damage, float speed, Properties props) {
        super((float) damage, speed, tier, TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "mineable/axe")), props);
    }

    @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return ToolActions.DEFAULT_AXE_ACTIONS.contains(action); }
}
