/*
 * Adds a one-time permanent maximum-mana bonus to a player who eats this shard, gated on flags in
 * the player's mana capability. m_7203_ checks two flags before letting use go on: the apple flag
 * must be set and the shard flag must not be. Otherwise it shows a red message and returns the
 * stack via m_19100_ without calling super. m_5922_ checks both flags again after super, then
 * raises max mana, sets the shard flag and syncs the capability to the client.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Consumable: eat a Mana-Infested Apple first, then this shard to gain +{@value #MAX_MANA_BONUS}
 * permanent maximum mana. One-time per player.
 */
public class SculkCorruptedManaShardItem extends Item {

    /**
     * Added once to the current max; for example, a max of 100 becomes 115.
     */
    public static final int MAX_MANA_BONUS = 15;

    private static final FoodProperties FOOD = new FoodProperties.Builder()
            .m_38760_(4)
            .m_38758_(0.3f)
            .m_38765_()
            .m_38767_();

    public SculkCorruptedManaShardItem() {
        super(new Properties().m_41489_(FOOD).m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The apple check comes first, so a player with neither flag set sees the requires_apple
        // message, not already_consumed.
        if (!hasConsumedApple(player)) {
            // The message is sent only where level.m_5776_() is false, but the early return
            // happens either way.
            if (!level.m_5776_()) {
                player.m_5661_(
                        Component.m_237115_("item.goldswands.sculk_corrupted_mana_shard.requires_apple")
                                .m_130940_(ChatFormatting.RED),
                        true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        if (alreadyConsumed(player)) {
            if (!level.m_5776_()) {
                player.m_5661_(
                        Component.m_237115_("item.goldswands.sculk_corrupted_mana_shard.already_consumed")
                                .m_130940_(ChatFormatting.RED),
                        true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.m_5922_(stack, level, entity);
        // Both flags are read again here rather than trusted from m_7203_. The shard flag set
        // below then makes any later call skip this block, which keeps the bonus to one.
        if (!level.m_5776_() && entity instanceof Player player) {
            if (hasConsumedApple(player) && !alreadyConsumed(player)) {
                player.getCapability(ManaCapabilityProvider.MANA).ifPresent(manaCap -> {
                    manaCap.setMaxMana(manaCap.getMaxMana() + MAX_MANA_BONUS);
                    manaCap.setConsumedSculkShard(true);
                    // Sync runs after both changes, so the client gets the new max and the flag
                    // together.
                    ManaEvents.syncToClient(player, manaCap);
                });
                player.m_5661_(
                        Component.m_237115_("item.goldswands.sculk_corrupted_mana_shard.gained")
                                .m_130940_(ChatFormatting.LIGHT_PURPLE),
                        true);
            }
        }
        return result;
    }

    /**
     * Gives false when the player has no mana capability, which blocks use.
     */
    private static boolean hasConsumedApple(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(cap -> cap.hasConsumedManaInfestedApple())
                .orElse(false);
    }

    /**
     * Also false without a capability; m_7203_ only reaches this check once the apple flag is set.
     */
    private static boolean alreadyConsumed(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(cap -> cap.hasConsumedSculkShard())
                .orElse(false);
    }
}
