/*
 * A one-time food that raises the player's maximum mana. Use is refused before eating starts if
 * the mana capability says it was already eaten or the soul-infused powder prerequisite is
 * missing. When eating finishes, the same checks run again on the server before the bonus is
 * applied and synced.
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

public class SoulSpineItem extends Item {
    /**
     * Added to maximum mana only once, since the consumed flag set alongside it blocks every later
     * use.
     */
    public static final int MAX_MANA_BONUS = 15;

    private static final FoodProperties FOOD = new FoodProperties.Builder()
            .m_38760_(4)
            .m_38758_(0.3f)
            .m_38765_()
            .m_38767_();

    public SoulSpineItem() {
        super(new Item.Properties().m_41489_(FOOD));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        String failureKey = null;
        if (alreadyConsumed(player)) {
            failureKey = "item.goldswands.soul_spine.already_consumed";
        } else if (!hasPrerequisite(player)) {
            failureKey = "item.goldswands.soul_spine.requires_prerequisites";
        }
        // The warning is sent only from the server, as an action-bar message. Returning fail stops
        // eating from starting on both sides.
        if (failureKey != null) {
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_(failureKey).m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // super runs before the checks, so if the checks fail at this point the finished spine is
        // still used up with no bonus.
        ItemStack result = super.m_5922_(stack, level, entity);
        if (!level.m_5776_() && entity instanceof Player player && !alreadyConsumed(player) && hasPrerequisite(player)) {
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(mana -> {
                // The consumed flag is set before syncing so the client receives the new maximum
                // and the flag together.
                mana.setMaxMana(mana.getMaxMana() + MAX_MANA_BONUS);
                mana.setConsumedSoulSpine(true);
                ManaEvents.syncToClient(player, mana);
            });
            player.m_5661_(Component.m_237115_("item.goldswands.soul_spine.gained")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
        return result;
    }

    /**
     * A player without the capability counts as not consumed but also lacks the prerequisite, so
     * the use is refused with the prerequisites message.
     */
    private static boolean alreadyConsumed(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::hasConsumedSoulSpine)
                .orElse(false);
    }

    private static boolean hasPrerequisite(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::hasConsumedSoulInfusedManaPowder)
                .orElse(false);
    }
}
