/*
 * Bow that works like a vanilla bow with 384 durability, except that each arrow fired by a player
 * goes through AmethystBowEvents.rollMagic. Its tooltip shows one grey description line.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A bow where each shot rolls a fresh magic:
 * one of the wand's own spells (cast by the shooter), a random potion effect,
 * or a trait (explosive / lightning / homing / splitting / ignited).
 *
 * <p>Firing works like a vanilla bow; each arrow fired by a player is then
 * stamped with {@link AmethystBowEvents}'s roll.
 */
public class AmethystBowItem extends BowItem {
    public AmethystBowItem() {
        super(new Item.Properties().m_41503_(384));
    }

    @Override
    public AbstractArrow customArrow(AbstractArrow arrow) {
        // The base setup runs first, so the roll works on the arrow as the bow will fire it.
        arrow = super.customArrow(arrow);
        // Only arrows owned by a player are rolled; all others fly as plain arrows.
        if (arrow.m_19749_() instanceof Player shooter) {
            AmethystBowEvents.rollMagic(arrow, shooter);
        }
        return arrow;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The same translated description is shown whatever the stack, level or tooltip flag.
        tooltip.add(Component.m_237115_("item.goldswands.amethyst_bow.description")
            .m_130940_(ChatFormatting.GRAY));
    }
}
