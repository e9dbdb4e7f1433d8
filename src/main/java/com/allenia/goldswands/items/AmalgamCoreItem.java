/*
 * Lets a player use the Amalgam Core once, recording that use as a flag on the player's mana
 * capability. On the server a successful use sets the flag, takes one item from non-creative
 * players, plays a sound and shows a status message. Later uses, or a player without the
 * capability, fail with a red message.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.IManaCapability;
import com.allenia.goldswands.mana.ManaCapabilityProvider;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Amalgam Core: usable once per player, marks the player's mana capability as having consumed it.
 */
public class AmalgamCoreItem extends Item {

    public static final int RATE_NUMERATOR = 1;
    public static final int RATE_DENOMINATOR = 2;

    public AmalgamCoreItem() {
        super(new Item.Properties().m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A player without the mana capability reads as already consumed, so the item can't be
        // used at all in that case.
        boolean already = player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::hasConsumedAmalgamCore)
                .orElse(true);
        if (already) {
            // The client only returns the fail result; the message is sent from the server so it
            // shows once.
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_("item.goldswands.amalgam_core.already_consumed").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!level.m_5776_()) {
            // The flag is set only on the server, so the client never changes the capability state
            // itself.
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> cap.setConsumedAmalgamCore(true));
            // Creative-mode players keep the stack, so they can use the item again unless the flag
            // stops them.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 1.4F);
            player.m_5661_(Component.m_237115_("item.goldswands.amalgam_core.gained").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
        // Both sides report success here, but only the server ran the state change above.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
