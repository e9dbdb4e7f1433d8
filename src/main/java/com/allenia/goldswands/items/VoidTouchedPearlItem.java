/*
 * Raises a player's stored max mana by a fixed 25 when used, and only once per player. It is gated
 * on a mana-capability flag showing an earlier powder was consumed. Both checks run on each side
 * and read the same capability. Only the server changes the capability, syncs it, messages the
 * player, plays sounds and shrinks the stack. A player without the capability fails the first
 * check, because the lookup falls back to false.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

/**
 * Void-Touched Pearl.
 *
 * <p>Prerequisite: Soul-Infused Mana Powder consumed.</p>
 *
 * <p>Use: permanently +25 max mana. One pearl per player.</p>
 */
public class VoidTouchedPearlItem extends Item {

    public static final int MAX_MANA_BONUS = 25;

    public VoidTouchedPearlItem() {
        super(new Properties()
                .m_41487_(16)
                .m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // A missing capability maps to false, so such a player is refused, not allowed through.
        boolean prereq = player.getCapability(ManaCapabilityProvider.MANA)
                .map(c -> c.hasConsumedSoulInfusedManaPowder()).orElse(false);

        if (!prereq) {
            if (!level.m_5776_()) {
                // The refusal reuses the message key from the heartbloom nectar item. It is sent
                // only from the server so the player does not see it twice.
                player.m_5661_(
                        Component.m_237115_("item.goldswands.heartbloom_nectar.requires_prerequisites")
                                .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        // After one pearl has been used, later pearls are refused and stay in the stack.
        boolean consumed = player.getCapability(ManaCapabilityProvider.MANA)
                .map(c -> c.hasConsumedVoidTouchedPearl()).orElse(false);

        if (consumed) {
            if (!level.m_5776_()) {
                player.m_5661_(
                        Component.m_237115_("item.goldswands.void_touched_pearl.already_consumed")
                                .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.m_5776_()) {
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(c -> {
                // The bonus adds to the current maximum, for example 100 becomes 125.
                c.setMaxMana(c.getMaxMana() + MAX_MANA_BONUS);
                c.setConsumedVoidTouchedPearl(true);
                // Syncing after both setters sends the new maximum and the consumed flag to the
                // client together.
                ManaEvents.syncToClient(player, c);
            });
            player.m_5661_(
                    Component.m_237115_("item.goldswands.void_touched_pearl.gained")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.5f);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 0.6f);

            // The stack shrinks by one only when the abilities flag f_35937_ is unset.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }

        // Gives the result the level's client-side flag, so the success result differs between
        // client and server.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
