/*
 * A spell page whose tooltip lists a description, a mana cost and a cooldown. The description key
 * is built from the registry path, but the cost and cooldown come from VoidSpells by the full
 * namespaced id.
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

/**
 * Void variant of {@link SpellPageItem}; its tooltip shows the spell's
 * description, mana cost and cooldown.
 */
public class VoidSpellPageItem extends SpellPageItem {

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // An unregistered item has no id, so it gets no tooltip.
        if (id == null) return;
        // only pages with a description entry get a tooltip
        String descKey = "item.goldswands." + id.m_135815_() + ".description";
        // The check uses the current language's entries; pages without a description line show
        // nothing at all, not even cost or cooldown.
        if (!Language.m_128107_().m_6722_(descKey)) return;
        // spells are keyed by the full "namespace:path" id
        String fullKey = id.toString();

        tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost",
                        VoidSpells.getManaCost(fullKey))
                .m_130940_(ChatFormatting.AQUA));
        // The raw tick count goes through TooltipUtil.formatCooldown before display.
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown",
                        TooltipUtil.formatCooldown(
                                VoidSpells.getSpellCooldown(fullKey)))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
