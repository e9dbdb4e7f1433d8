/*
 * Lets a player eat the Wildfire Rod once for a permanent +9 max mana, tracked through the mana
 * capability. Use is refused before eating starts unless the player has consumed the Heart of
 * Earth, Eldritch Fin and Liquid Lightning and has not yet eaten a rod. When eating finishes, the
 * same checks run again on the server before the bonus is applied and synced to the client.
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
 * Wildfire Rod - consuming it grants a permanent +9 max mana. Gated behind the
 * Heart of Earth, Eldritch Fin and Liquid Lightning upgrades: with any of them
 * missing the bite is refused before the use animation starts.
 */
public class WildfireRodItem extends Item {

    public static final int MAX_MANA_BONUS = 9;

    /**
     * Restores 4 hunger with 0.3 saturation and can be eaten even when full. Stacks of up to 16.
     */
    private static final FoodProperties FOOD = new FoodProperties.Builder()
        .m_38760_(4)
        .m_38758_(0.3f)
        .m_38765_() // can always eat
        .m_38767_();

    public WildfireRodItem() {
        super(new Item.Properties().m_41489_(FOOD).m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The prerequisite check comes first, so a player missing an upgrade sees that message
        // even after a rod has already been eaten.
        if (!meetsPrerequisites(player)) {
            if (!level.m_5776_()) {
                // Messages are sent only from the server, and true shows them above the hotbar
                // rather than in chat.
                player.m_5661_(Component.m_237115_("item.goldswands.wildfire_rod.requires_prerequisites")
                    .m_130940_(ChatFormatting.RED), true);
            }
            // Returning fail before super means the eating animation never starts.
            return InteractionResultHolder.m_19100_(stack);
        }
        if (alreadyConsumed(player)) {
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_("item.goldswands.wildfire_rod.already_consumed")
                    .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // super does the normal food handling before the bonus is applied.
        ItemStack result = super.m_5922_(stack, level, entity);
        // The conditions are checked again here because they are evaluated again when eating ends,
        // not only when it starts. This also stops a second bonus.
        if (!level.m_5776_() && entity instanceof Player player && meetsPrerequisites(player) && !alreadyConsumed(player)) {
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                cap.setMaxMana(cap.getMaxMana() + MAX_MANA_BONUS);
                cap.setConsumedWildfireRod(true);
                // Sends the raised max mana and the consumed flag to the client once both are set.
                ManaEvents.syncToClient(player, cap);
            });
            player.m_5661_(Component.m_237115_("item.goldswands.wildfire_rod.gained")
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
        return result;
    }

    private static boolean meetsPrerequisites(Player player) {
        // A player without the mana capability counts as missing the prerequisites, so they can
        // never eat the rod.
        return player.getCapability(ManaCapabilityProvider.MANA)
            .map(cap -> cap.hasConsumedHeartOfEarth()
                && cap.hasConsumedEldritchFin()
                && cap.hasConsumedLiquidLightning())
            .orElse(false);
    }

    private static boolean alreadyConsumed(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
            .map(cap -> cap.hasConsumedWildfireRod())
            .orElse(false);
    }
}
