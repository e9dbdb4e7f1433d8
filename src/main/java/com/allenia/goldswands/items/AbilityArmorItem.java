/*
 * Builds the tooltip for an armor piece from two translation keys. The first is an optional
 * per-item ability line derived from m_5524_(). The second is a set-bonus line derived from the
 * set key given at construction.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Armor piece with an innate ability line plus a set-bonus line in its tooltip. */
public class AbilityArmorItem extends ArmorItem {

    /**
     * Prefix for the set-bonus key: a value of "foo" yields the key "foo.set_bonus".
     */
    private final String setKey;

    public AbilityArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties props, String setKey) {
        super(material, type, props);
        this.setKey = setKey;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // If m_5524_() returns "item.goldswands.helm", the key checked is
        // "item.goldswands.helm.ability".
        String ability = m_5524_() + ".ability";
        // Skipped when the loaded language rejects the key through m_6722_, so a piece with no
        // ability text adds no line for it.
        if (Language.m_128107_().m_6722_(ability)) {
            tooltip.add(Component.m_237115_(ability).m_130940_(ChatFormatting.DARK_GREEN));
        }
        // Always added, with no language check, in gray below any ability line.
        tooltip.add(Component.m_237115_(setKey + ".set_bonus").m_130940_(ChatFormatting.GRAY));
    }
}
