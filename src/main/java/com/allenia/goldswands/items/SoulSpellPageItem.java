/*
 * Builds a spell page tooltip from the item's registry id. The path part selects a description
 * translation key, and the full namespaced id looks up the mana cost and cooldown in SoulTomeItem.
 * If that translation is missing, no lines are added.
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
 * Spell page whose tooltip shows a translated description
 * (`item.goldswands.<id>.description`) when one exists, followed by the
 * mana-cost and cooldown lines.
 */
public class SoulSpellPageItem extends SpellPageItem {

  @Override
  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    ResourceLocation registryName = ForgeRegistries.ITEMS.getKey(this);
    // An unregistered item has no id to build keys from, so it adds nothing.
    if (registryName == null) return;
    String descKey = "item.goldswands." + registryName.m_135815_() + ".description";
    // A missing description also suppresses the cost and cooldown lines, not just the description
    // line.
    if (!Language.m_128107_().m_6722_(descKey)) return;

    // The full id, such as goldswands:page, is used here, while the description key uses only the
    // path.
    String spellKey = registryName.toString();
    tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
    tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", SoulTomeItem.getManaCost(spellKey))
        .m_130940_(ChatFormatting.AQUA));
    tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown",
            TooltipUtil.formatCooldown(SoulTomeItem.getSpellCooldown(spellKey)))
        .m_130940_(ChatFormatting.LIGHT_PURPLE));
  }
}
