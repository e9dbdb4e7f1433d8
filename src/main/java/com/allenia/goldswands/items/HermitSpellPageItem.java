/*
 * Adds three tooltip lines to a spell page. The mana cost and cooldown for the page's KEY come
 * from HermitTomeItem, and the cooldown is formatted through TooltipUtil.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Hermit spell page, showing its description, mana cost and cooldown in the tooltip. */
public class HermitSpellPageItem extends SpellPageItem {

    /**
     * Lookup key shared with HermitTomeItem for this page's cost and cooldown.
     */
    public static final String KEY = "goldswands:hermit_spell_page";

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
            TooltipFlag flag) {
        String descKey = "item.goldswands.hermit_spell_page.description";
        // When Language.m_128107_().m_6722_(descKey) is false, the method returns before adding
        // any line, so cost and cooldown are skipped along with the description.
        if (!Language.m_128107_().m_6722_(descKey)) return;
        tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost",
                HermitTomeItem.getManaCost(KEY)).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown",
                TooltipUtil.formatCooldown(HermitTomeItem.getSpellCooldown(KEY)))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
