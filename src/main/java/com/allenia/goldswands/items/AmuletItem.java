/*
 * Item whose tooltip shows a fixed slot hint and then an optional description line.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class AmuletItem extends Item {

    public AmuletItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.amulet.slot_hint").m_130940_(ChatFormatting.DARK_AQUA));
        // The key is the result of m_5524_() with ".description" appended, so each item gets its
        // own line.
        String key = m_5524_() + ".description";
        // The line is added only when the current Language has the key, so an item without a
        // description translation never shows the raw key text.
        if (Language.m_128107_().m_6722_(key)) {
            tooltip.add(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY));
        }
    }
}
