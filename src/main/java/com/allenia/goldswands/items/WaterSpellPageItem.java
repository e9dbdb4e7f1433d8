/*
 * Adds a spell description, its mana cost and its cooldown to a spell page's tooltip, all looked
 * up from the item's registry id.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class WaterSpellPageItem extends SpellPageItem {

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Spell-derived description: a tome tells you what you'll cast, right in the tooltip.
        ResourceLocation reg = ForgeRegistries.ITEMS.getKey(this);
        if (reg == null) return;
        // The key uses only the registry path. For example, goldswands:foo gives
        // item.goldswands.foo.description.
        String descKey = "item.goldswands." + reg.m_135815_() + ".description";
        // Pages without a translated description show no extra lines at all, including no cost or
        // cooldown.
        if (!Language.m_128107_().m_6722_(descKey)) return;

        // Unlike the key above, the cost and cooldown lookups use the full namespaced id.
        String itemId = reg.toString();
        tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost",
            WaterTomeItem.getManaCost(itemId)).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown",
            TooltipUtil.formatCooldown(WaterTomeItem.getSpellCooldown(itemId))).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
