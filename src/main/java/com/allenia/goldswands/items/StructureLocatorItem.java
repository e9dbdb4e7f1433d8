/*
 * Defines the locator item: using it opens StructureLocatorScreen for the hand that holds it. The
 * tooltip and the glint both read the stack through StructureLocatorData each time they are asked
 * for.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.client.StructureLocatorScreen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The Structure Locator item. Right-click opens the locator screen on the
 * client; the tooltip shows how many coordinates are recorded, and the item
 * glints once every structure has at least one.
 */
public class StructureLocatorItem extends Item {
    public StructureLocatorItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only this branch opens the screen; otherwise use returns the stack with nothing written.
        if (world.f_46443_) {
            StructureLocatorScreen.open(hand);
        }

        return InteractionResultHolder.m_19092_(stack, world.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // recorded counts coordinates while structures counts index entries, so recorded can
        // exceed structures: twelve coordinates on one structure show 12 against the index size.
        int recorded = StructureLocatorData.totalRecorded(stack);
        int structures = StructureLocatorEntries.all().size();
        tooltip.add(Component.m_237115_("item.goldswands.structure_locator.description")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("item.goldswands.structure_locator.recorded", recorded, structures)
                .m_130940_(ChatFormatting.AQUA));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Decodes every indexed list on each call, so the glint appears as soon as the last empty
        // structure gets its first coordinate.
        return StructureLocatorData.hasEveryStructure(stack);
    }
}
