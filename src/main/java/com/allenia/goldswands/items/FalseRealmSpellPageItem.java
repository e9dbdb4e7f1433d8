/*
 * A spell page whose name is drawn in a fixed light blue. Its tooltip shows a description line
 * plus mana cost and cooldown, looked up by the item's full registry id in the False Realms tome's
 * tables.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class FalseRealmSpellPageItem extends SpellPageItem {
    private static final Style NAME_STYLE = Style.f_131099_.m_131148_(TextColor.m_131266_(0x4DA6FF));

    @Override
    public Component m_7626_(ItemStack stack) {
        // Styles a copy so the component returned by the parent is left unchanged.
        return super.m_7626_(stack).m_6881_().m_130948_(NAME_STYLE);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // An unregistered item has no id, so no tooltip lines are added.
        if (id == null) return;
        tooltip.add(Component.m_237115_("item.goldswands." + id.m_135815_() + ".description").m_130940_(ChatFormatting.GRAY));
        // Cost and cooldown are keyed by the full id string including its namespace, while the
        // description key uses only the path.
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", TomeOfFalseRealmsItem.getManaCostDisplay(id.toString())).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown", TooltipUtil.formatCooldown(TomeOfFalseRealmsItem.getSpellCooldown(id.toString()))).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
