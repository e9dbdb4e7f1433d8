/*
 * Gates a one-time permanent mana upgrade behind the player's mana capability. Using the item
 * first checks two capability flags, the Wildfire Rod prerequisite and the powder's own consumed
 * flag. If either check fails, use is refused; otherwise the normal eating use begins. When eating
 * finishes, the same checks run again on the server before the max-mana bonus is applied, the
 * consumed flag is set and the client is synced.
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

/**
 * The Soul Infused Mana Powder: an edible item that permanently grants +16
 * max mana. It can be eaten once per player, and only after the Wildfire Rod
 * has been consumed.
 */
public class SoulInfusedManaPowderItem extends Item {
    public static final int MAX_MANA_BONUS = 16;

    private static final FoodProperties FOOD = new FoodProperties.Builder()
            .m_38760_(4).m_38758_(0.3f).m_38765_().m_38767_();

    public SoulInfusedManaPowderItem() {
        super(new Item.Properties().m_41489_(FOOD).m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Returned unchanged on refusal, so the held stack is not consumed.
        ItemStack stack = player.m_21120_(hand);
        if (!meetsPrerequisites(player)) {
            // The message is sent from the server only, so it appears once in the action bar
            // rather than once per side.
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_("item.goldswands.soul_infused_mana_powder.requires_prerequisites")
                        .m_130940_(ChatFormatting.RED), true);
            }
            // A fail result stops the eating use from starting at all.
            return InteractionResultHolder.m_19100_(stack);
        }
        if (alreadyConsumed(player)) {
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_("item.goldswands.soul_infused_mana_powder.already_consumed")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // Passing to the base class begins the food use; the bonus is not granted here but when
        // eating completes.
        return super.m_7203_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The base call consumes the stack first. If the re-check below then fails, the item is
        // still eaten but no mana is added.
        ItemStack result = super.m_5922_(stack, level, entity);
        // Re-check the prerequisites once eating has finished.
        if (!level.m_5776_() && entity instanceof Player player
                && meetsPrerequisites(player) && !alreadyConsumed(player)) {
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                // Adds to the current maximum. For example, 100 becomes 116.
                cap.setMaxMana(cap.getMaxMana() + MAX_MANA_BONUS);
                cap.setConsumedSoulInfusedManaPowder(true);
                // Pushes the new maximum and the consumed flag to the client, which does not learn
                // of these server-side changes on its own.
                ManaEvents.syncToClient(player, cap);
            });
            player.m_5661_(Component.m_237115_("item.goldswands.soul_infused_mana_powder.gained")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
        return result;
    }

    /**
     * A player without the mana capability reads as not meeting the prerequisite.
     */
    private static boolean meetsPrerequisites(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::hasConsumedWildfireRod).orElse(false);
    }

    /**
     * A missing capability reads as not yet consumed.
     */
    private static boolean alreadyConsumed(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::hasConsumedSoulInfusedManaPowder).orElse(false);
    }
}
