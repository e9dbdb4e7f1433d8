/*
 * A consumable that raises a player's max mana by MAX_MANA_BONUS exactly once. A use must pass two
 * gates read from the MANA capability: the Soul-Infused Mana Powder prerequisite and the
 * consumedHeartbloomNectar flag. Each gate answers a refusal with a red action-bar message. Only
 * after both does the server change the capability, sync it, notify the player, play a sound and
 * shrink the stack.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.IManaCapability;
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
 * Heartbloom Thorn.
 *
 * <p>Right-click to consume: +{@link #MAX_MANA_BONUS} permanent max mana, limited to one use
 * per player via the {@code consumedHeartbloomNectar} flag. Requires Soul-Infused Mana Powder
 * to have been consumed first.
 *
 * <p>No cooldown -- one use is enforced by the flag alone, not by a timer.
 */
public class HeartbloomThornItem extends Item {

    /** Flat max-mana gain on consume. */
    public static final int MAX_MANA_BONUS = 20;

    public HeartbloomThornItem() {
        super(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Prerequisite: Soul-Infused Mana Powder must already have been consumed.
        boolean meetsPrereq = player.getCapability(ManaCapabilityProvider.MANA).map(cap ->
                cap.hasConsumedSoulInfusedManaPowder()).orElse(false);
        // A player without the MANA capability reads as false through orElse, so they are refused
        // here and never reach the grant.
        if (!meetsPrereq) {
            // Both sides run the gates, but the message is sent only where m_5776_() is false, so
            // it is sent once.
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_(
                        "item.goldswands.heartbloom_nectar.requires_prerequisites")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        // One-shot gate: refuse a second consume entirely.
        boolean alreadyConsumed = player.getCapability(ManaCapabilityProvider.MANA).map(cap ->
                cap.hasConsumedHeartbloomNectar()).orElse(false);
        // A refusal returns m_19100_ with the stack untouched, so nothing is used up.
        if (alreadyConsumed) {
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_(
                        "item.goldswands.heartbloom_thorn.already_consumed")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.m_5776_()) {
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent((IManaCapability cap) -> {
                // The max mana and the flag change inside the same lambda, and the sync runs once
                // after both. Any later use is stopped by the alreadyConsumed gate.
                cap.setMaxMana(cap.getMaxMana() + MAX_MANA_BONUS);
                cap.setConsumedHeartbloomNectar(true);
                ManaEvents.syncToClient(player, cap);
            });

            player.m_5661_(Component.m_237115_("item.goldswands.heartbloom_thorn.gained")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);

            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 0.8F);

            // The stack shrinks only when f_35937_ is false. Otherwise the item stays, but the
            // flag still blocks reuse.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
