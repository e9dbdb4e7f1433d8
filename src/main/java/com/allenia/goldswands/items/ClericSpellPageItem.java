/*
 * Builds a cleric spell page's tooltip from its registry id. It adds a gray description, then the
 * mana cost and the formatted cooldown, both looked up in ClericSpells.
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

/** Cleric spell page; its tooltip shows the description, mana cost and cooldown of its {@link ClericSpells} spell. */
public class ClericSpellPageItem extends SpellPageItem {
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // An unregistered item gets no tooltip lines at all.
        if (id == null) {
            return;
        }

        String descKey = "item.goldswands." + id.m_135815_() + ".description";
        // If the current language has no translation for item.goldswands.<path>.description, no
        // lines are added, not even the cost or cooldown.
        if (!Language.m_128107_().m_6722_(descKey)) {
            return;
        }

        // ClericSpells is looked up by the full namespaced id, not by the bare path used in the
        // description key.
        String fullKey = id.toString();
        tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost",
                ClericSpells.getManaCost(fullKey)).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown",
                TooltipUtil.formatCooldown(ClericSpells.getSpellCooldown(fullKey)))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
