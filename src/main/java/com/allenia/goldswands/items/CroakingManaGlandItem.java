/*
 * Food item gated by two flags in the player's mana capability: one set elsewhere by the goo and
 * one set here. m_7203_ refuses to start eating when the gate fails. m_5922_ sets this item's flag
 * on the server once eating finishes, after checking both flags again.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.IManaCapability;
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
 * Food item that can only be eaten once the Slimey Mana Goo has been
 * consumed. Eating it sets a one-shot capability flag (see
 * {@link IManaCapability#hasConsumedCroakingManaGland}); once set, further
 * use is refused.
 */
public class CroakingManaGlandItem extends Item {

    public static final int RATE_NUMERATOR = 2;
    public static final int RATE_DENOMINATOR = 3;

    private static final FoodProperties FOOD = new FoodProperties.Builder()
            .m_38760_(4).m_38758_(0.3F).m_38765_().m_38767_();

    public CroakingManaGlandItem() {
        super(new Item.Properties().m_41489_(FOOD).m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Already-consumed is checked first, so a player with both flags sees that message. A
        // player with no capability reads both flags as false and gets the prerequisite message.
        String rejectKey = alreadyConsumed(player) ? "item.goldswands.croaking_mana_gland.already_consumed"
                : !hasPrerequisite(player) ? "item.goldswands.croaking_mana_gland.requires_prerequisites"
                : null;
        if (rejectKey != null) {
            // The message is sent only when level.m_5776_() is false. On rejection the stack comes
            // back unchanged and super.m_7203_ is never reached, so eating does not begin.
            if (!level.m_5776_())
                player.m_5661_(Component.m_237115_(rejectKey).m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // super runs first, so the food takes effect however the checks below turn out. The flags
        // are re-read here because they may have changed while eating.
        ItemStack out = super.m_5922_(stack, level, entity);
        if (!level.m_5776_() && entity instanceof Player player
                && !alreadyConsumed(player) && hasPrerequisite(player)) {
            // Without the capability, hasPrerequisite is already false, so this branch and the
            // message are skipped.
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                cap.setConsumedCroakingManaGland(true);
            });
            player.m_5661_(Component.m_237115_("item.goldswands.croaking_mana_gland.gained")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
        return out;
    }

    /**
     * A player without the capability counts as not having consumed it.
     */
    private static boolean alreadyConsumed(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::hasConsumedCroakingManaGland)
                .orElse(false);
    }

    /** Prerequisite: the Slimey Mana Goo must already be eaten. */
    private static boolean hasPrerequisite(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(IManaCapability::hasConsumedSlimeyManaGoo)
                .orElse(false);
    }
}
