/*
 * Adds three tooltip lines for the Mana Domain Creation page: a gray description, a red warning
 * and an aqua mana cost.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Hermit spell page for Mana Domain Creation. Tooltip shows the description,
 * a warning and the mana cost.
 */
public class ManaDomainCreationPageItem extends HermitSpellPageItem {
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.mana_domain_creation.description")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.goldswands.mana_domain_creation.warning")
                .m_130940_(ChatFormatting.RED));
        // Looks up the cost from HermitSpells by the spell's full id and inserts it as the
        // argument of the cost translation.
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost",
                        HermitSpells.getManaCost("goldswands:mana_domain_creation"))
                .m_130940_(ChatFormatting.AQUA));
    }
}
