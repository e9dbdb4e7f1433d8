/*
 * Handles eating the apple. After the normal food handling, the server rolls a random positive
 * effect through AmethystAppleItem and then checks the player's mana capability flag. The first
 * eat adds MAX_MANA_BONUS to max mana and sets the flag; every later eat refills half the missing
 * mana. Each change is synced to the client through ManaEvents.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Mana-Infested Apple. Every consumption grants a random positive effect.
 * The first one permanently raises the player's max mana by 10; later ones
 * refill half of the missing mana.
 */
public class ManaInfestedAppleItem extends Item {
    public static final int MAX_MANA_BONUS = 10;

    private static final FoodProperties FOOD = new FoodProperties.Builder()
            .m_38760_(4)
            .m_38758_(0.3f)
            .m_38765_()
            .m_38767_();

    public ManaInfestedAppleItem() {
        // Food is built once as FOOD (4 nutrition, 0.3 saturation); stacks hold at most 16.
        super(new Properties().m_41489_(FOOD).m_41487_(16));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity living) {
        // The superclass call runs first, and its returned stack is what both paths hand back.
        ItemStack result = super.m_5922_(stack, level, living);
        if (!level.m_5776_()) {
            // Every consumption rolls a random positive effect via the shared
            // Amethyst Apple helper.
            AmethystAppleItem.grantRandomPositiveEffect(level, living, "mana_infested_apple");
        }
        // After the first consumption, eating restores mana instead of
        // raising the maximum.
        if (!level.m_5776_() && living instanceof Player player && alreadyConsumed(player)) {
            // Half the missing mana pool refills, rounded up.
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(c -> {
                // Clamped at zero in case current mana is above max. With max 100 and mana 93,
                // missing is 7 and restore is 4, leaving 97.
                int missing = Math.max(0, c.getMaxMana() - c.getMana());
                int restore = (missing + 1) / 2;
                if (restore > 0) {
                    c.setMana(c.getMana() + restore);
                    ManaEvents.syncToClient(player, c);
                }
                // Sent even when restore is 0, so a full pool still shows the restored message
                // with 0.
                player.m_5661_(Component.m_237110_("item.goldswands.mana_infested_apple.restored", restore)
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            });
            // Returning here keeps a repeat eat from reaching the bonus branch.
            return result;
        }
        if (!level.m_5776_() && living instanceof Player player && !alreadyConsumed(player)) {
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(c -> {
                // Only max mana rises; current mana stays as it was.
                c.setMaxMana(c.getMaxMana() + MAX_MANA_BONUS);
                c.setConsumedManaInfestedApple(true);
                ManaEvents.syncToClient(player, c);
            });
            // Sent outside ifPresent, so it appears even if the player has no mana capability.
            player.m_5661_(Component.m_237115_("item.goldswands.mana_infested_apple.gained")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
        return result;
    }

    /**
     * Players without the capability count as not yet having eaten one.
     */
    private static boolean alreadyConsumed(Player player) {
        return player.getCapability(ManaCapabilityProvider.MANA)
                .map(c -> c.hasConsumedManaInfestedApple())
                .orElse(false);
    }
}
