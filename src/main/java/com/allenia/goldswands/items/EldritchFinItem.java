/*
 * Food item that, once eating finishes, adds MAX_MANA_BONUS to the eater's max mana and marks the
 * fin as eaten in the mana capability. Two capability flags gate it twice. m_7203_ refuses the
 * stack before eating begins, and m_5922_ checks the flags again before granting, so the bonus
 * lands at most once per player. Both helpers return false when the capability is absent, so a
 * player without it can never eat the fin.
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
 * Eldritch Fin — a food that permanently raises the eater's max mana by
 * {@link #MAX_MANA_BONUS}, once per player.
 *
 * <p>Eating is refused in {@link #m_7203_(Level, Player, InteractionHand)}
 * unless the player has already consumed a sculk shard, and again once the
 * bonus has been granted. The bonus itself is applied in {@link #m_5922_}
 * when eating finishes.
 */
public class EldritchFinItem extends Item {

    /** Permanent max-mana boost granted on successful consumption. */
    public static final int MAX_MANA_BONUS = 6;

    private static final FoodProperties FOOD = new FoodProperties.Builder()
            .m_38760_(4)
            .m_38758_(0.3F)
            .m_38765_()
            .m_38767_();

    public EldritchFinItem() {
        super(new Item.Properties()
                .m_41489_(FOOD));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The shard check comes first, so a player who has neither flag sees the requires_shard
        // message rather than already_consumed. Returning m_19100_ with the unchanged stack ends
        // the use before super can start it.
        if (!hasConsumedShard(player)) {
            // The message is sent only when level.m_5776_() is false; the refusal itself is
            // returned either way.
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_("item.goldswands.eldritch_fin.requires_shard")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // Once m_5922_ has called setConsumedEldritchFin(true), this check refuses every later fin
        // for the same player.
        if (alreadyConsumed(player)) {
            if (!level.m_5776_()) {
                player.m_5661_(Component.m_237115_("item.goldswands.eldritch_fin.already_consumed")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // Only when both flags pass does the normal use from Item go ahead.
        return super.m_7203_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // super runs first, and its returned stack is what this method hands back, whether or not
        // the bonus is granted.
        ItemStack result = super.m_5922_(stack, level, entity);
        if (!level.m_5776_() && entity instanceof Player player) {
            // Re-check the gate: the capability state may have changed
            // between starting and finishing the eating.
            if (hasConsumedShard(player) && !alreadyConsumed(player)) {
                player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                    // The bonus adds to the current maximum, so a max of 20 becomes 26.
                    cap.setMaxMana(cap.getMaxMana() + MAX_MANA_BONUS);
                    cap.setConsumedEldritchFin(true);
                    // The sync runs after both setters, so the synced state carries both the
                    // raised maximum and the consumed flag.
                    ManaEvents.syncToClient(player, cap);
                });
                // This message sits outside the ifPresent lambda, but the gate already required
                // the capability, so it is only sent when the bonus was applied.
                player.m_5661_(Component.m_237115_("item.goldswands.eldritch_fin.gained")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            }
        }
        return result;
    }

    private static boolean hasConsumedShard(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(cap -> cap.hasConsumedSculkShard())
                .orElse(false);
    }

    private static boolean alreadyConsumed(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(cap -> cap.hasConsumedEldritchFin())
                .orElse(false);
    }
}
