/*
 * Builds the page tooltip from the item's registry id: the path picks a description translation
 * key, and the full id is used to look up mana cost and cooldown in DracosianSpells. The override
 * does not call the parent tooltip, so only these three rows appear.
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
 * A spell page for one Dracosian spell. Reuses SpellPageItem and adds the
 * description, mana-cost and cooldown rows on hover.
 */
public class DracosianSpellPageItem extends SpellPageItem {

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        if (id == null) return;

        // Pages without a description translation get no extra tooltip rows.
        String descKey = "item.goldswands." + id.m_135815_() + ".description";
        if (!Language.m_128107_().m_6722_(descKey)) return;

        // The description key always uses the goldswands namespace and only the id's path, while
        // the spell lookups take the whole namespace:path string; for an id goldswands:p, the keys
        // are item.goldswands.p.description and goldswands:p.
        String fullKey = id.toString();
        tooltip.add(Component.m_237115_(descKey).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost",
                        DracosianSpells.getManaCost(fullKey))
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown",
                        TooltipUtil.formatCooldown(DracosianSpells.getSpellCooldown(fullKey)))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
