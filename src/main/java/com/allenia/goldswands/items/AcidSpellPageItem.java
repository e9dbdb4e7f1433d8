/*
 * Fills a spell page's tooltip from the item's registry id. It adds a gray description line, then
 * a mana-cost line and a formatted cooldown line. Both values are looked up from AcidTomeItem
 * using the full namespaced id.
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

public class AcidSpellPageItem extends SpellPageItem {

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // An item with no registry id gets no extra lines.
        if (id == null) return;
        // Only the path is used, and the namespace in the key is always goldswands; the id
        // goldswands:acid_bolt gives item.goldswands.acid_bolt.description.
        String descKey = "item.goldswands." + id.m_135815_() + ".description";
        // Without a translated description, the cost and cooldown lines are suppressed too.
        if (!Language.m_128107_().m_6722_(descKey)) return;
        // The namespaced form, such as goldswands:acid_bolt, is the key the AcidTomeItem lookups
        // receive.
        String fullKey = id.toString();
        tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost",
                AcidTomeItem.getManaCost(fullKey)).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown",
                TooltipUtil.formatCooldown(AcidTomeItem.getSpellCooldown(fullKey)))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
