/*
 * Adds tooltip lines to a spell page: a gray description, then the mana cost and cooldown looked
 * up from PillagerTomeItem by the item's registry id.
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
 * Pillager spell page whose tooltip shows the spell's description, mana cost and cooldown.
 */
public class PillagerSpellPageItem extends SpellPageItem {

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // An item with no registry id gets no extra lines.
        if (id == null) return;
        // Only the id's path is used and the namespace is fixed, so an id with path "x" gives
        // "item.goldswands.x.description".
        String descKey = "item.goldswands." + id.m_135815_() + ".description";
        // Without a translation for that key, nothing is added, not even cost or cooldown.
        if (!Language.m_128107_().m_6722_(descKey)) return;
        // Cost and cooldown are keyed by the full namespaced id, unlike the description key.
        String fullKey = id.toString();
        tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost",
                PillagerTomeItem.getManaCost(fullKey)).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown",
                TooltipUtil.formatCooldown(PillagerTomeItem.getSpellCooldown(fullKey)))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
