/*
 * Defines a food item that refuses to start being eaten unless the player's mana capability shows
 * the croaking mana gland as consumed and the royal jelly as not yet consumed. The use override
 * enforces this gate and shows a red status message when the level check allows. The finish
 * override lets the parent consume the stack, repeats both checks and then sets the royal jelly
 * flag.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaCapabilityProvider;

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
 * One-time consumable. It can only be eaten after the croaking mana gland has been consumed;
 * eating it sets the royal jelly flag on the player's mana capability.
 */
public class RoyalJellyItem extends Item
{
    public static final int RATE_NUMERATOR = 2;
    public static final int RATE_DENOMINATOR = 3;

    private static final FoodProperties FOOD = new FoodProperties.Builder()
            .m_38760_(6)
            .m_38758_(0.6F)
            .m_38765_()   // one-time consumable: eat on click regardless of hunger
            .m_38767_();

    public RoyalJellyItem()
    {
        super(new Item.Properties().m_41489_(FOOD).m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        // The already-consumed check comes first, so a player who has eaten it before sees that
        // message even if the prerequisite is also missing; a null key means both checks passed.
        String refusalKey = alreadyConsumed(player)
                ? "item.goldswands.royal_jelly.already_consumed"
                : (!hasPrerequisite(player) ? "item.goldswands.royal_jelly.requires_prerequisites" : null);
        if (refusalKey != null)
        {
            if (!level.m_5776_())
            {
                player.m_5661_(Component.m_237115_(refusalKey).m_130940_(ChatFormatting.RED), true);
            }
            // Returns early with the unchanged stack instead of calling super, so eating never
            // begins.
            return InteractionResultHolder.m_19100_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity)
    {
        // The parent runs first, so the stack is consumed whether or not the flag is then set.
        // Both checks are evaluated again at the moment eating ends, and the flag is set only if
        // both still hold.
        ItemStack result = super.m_5922_(stack, level, entity);
        if (!level.m_5776_() && entity instanceof Player player && !alreadyConsumed(player) && hasPrerequisite(player))
        {
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> cap.setConsumedRoyalJelly(true));
            player.m_5661_(Component.m_237115_("item.goldswands.royal_jelly.gained")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
        return result;
    }

    private static boolean hasPrerequisite(Player player)
    {
        // A player without the capability counts as lacking the prerequisite and as not having
        // eaten the jelly, so the use is refused with the prerequisite message.
        return player.getCapability(ManaCapabilityProvider.MANA).map(c -> c.hasConsumedCroakingManaGland()).orElse(false);
    }

    private static boolean alreadyConsumed(Player player)
    {
        return player.getCapability(ManaCapabilityProvider.MANA).map(c -> c.hasConsumedRoyalJelly()).orElse(false);
    }
}
