/*
 * Edible item that raises a player's maximum mana by MAX_MANA_BONUS, but only after the player's
 * mana capability records a consumed sculk shard and only while its own consumed flag is unset.
 * m_7203_ refuses with a red message when either check fails, and otherwise hands over to Item's
 * use handling. When eating finishes, m_5922_ checks both flags again, adds the bonus, sets the
 * flag and syncs the capability to the client. A player without the capability reads as false in
 * both helpers.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.IManaCapability;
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

public class EldritchEyeItem extends Item {

    /**
     * The consumed flag is set in the same step as this bonus, and that flag is checked before it
     * is added, so a player gains it at most once.
     */
    public static final int MAX_MANA_BONUS = 6;

    /**
     * Given to the constructor so the item is food; the builder values 4 and 0.3F are passed as
     * they stand.
     */
    private static final FoodProperties FOOD = new FoodProperties.Builder()
            .m_38760_(4).m_38758_(0.3F).m_38765_().m_38767_();

    public EldritchEyeItem() {
        super(new Properties().m_41489_(FOOD).m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The shard check comes first, so a player lacking the shard always gets the
        // requires-shard message.
        if (!hasConsumedShard(player)) {
            // Only the branch with level.m_5776_() false sends the message; the refusal is
            // returned either way.
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_("item.goldswands.eldritch_eye.requires_shard")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        if (alreadyConsumed(player)) {
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_("item.goldswands.eldritch_eye.already_consumed")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The parent finishes eating first, so its returned stack is passed on whether or not the
        // bonus applies.
        ItemStack result = super.m_5922_(stack, level, entity);
        if (!level.m_5776_() && entity instanceof Player player) {
            // Both flags are read again at the end of eating rather than trusting the check made
            // when use began.
            if (hasConsumedShard(player) && !alreadyConsumed(player)) {
                player.getCapability(ManaCapabilityProvider.MANA).ifPresent(capability -> {
                    // Example: a maximum of 20 becomes 26; the sync runs after both fields are
                    // set, so the client receives them together.
                    capability.setMaxMana(capability.getMaxMana() + MAX_MANA_BONUS);
                    capability.setConsumedEldritchFin(true);
                    ManaEvents.syncToClient(player, capability);
                });
                player.m_5661_(Component.m_237115_("item.goldswands.eldritch_eye.gained")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            }
        }
        return result;
    }

    private static boolean hasConsumedShard(Player player) {
        // A missing capability maps to false, so such a player can never pass the shard check.
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::hasConsumedSculkShard)
                .orElse(false);
    }

    private static boolean alreadyConsumed(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::hasConsumedEldritchFin)
                .orElse(false);
    }
}
