/*
 * Handles using the rift item. On the server it calls DracosisDomain.openRift, and only a true
 * result spends the item and starts the cooldown; the client side returns early without opening
 * anything. Tooltips add a gray description line and a red warning line.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.domain.DracosisDomain;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Opens a rift into the Dracosis domain. On success the item is consumed
 * (unless the player has instant build) and goes on a short cooldown.
 */
public class DimensionalRiftItem extends Item {
    public DimensionalRiftItem() {
        super(new Properties().m_41487_(16).m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        } else if (level instanceof ServerLevel sl) {
            // A failed open returns before any consumption or cooldown, so the stack is left
            // whole.
            if (!DracosisDomain.openRift(sl, player)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            // The cooldown applies on every successful open, including when the stack is not
            // shrunk; 40 ticks is two seconds at the normal tick rate.
            player.m_36335_().m_41524_(this, 40);
            return InteractionResultHolder.m_19096_(stack);
        } else {
            // Reached only when the level passes neither the first check nor the ServerLevel test.
            return InteractionResultHolder.m_19098_(stack);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.dimensional_rift.description").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.goldswands.dimensional_rift.warning").m_130940_(ChatFormatting.RED));
    }
}
