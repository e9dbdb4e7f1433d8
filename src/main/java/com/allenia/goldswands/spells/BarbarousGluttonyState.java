/*
 * Barbarous Gluttony: for DURATION_TICKS the caster's spells eat the food bar before the mana
 * pool, one food point paying MANA_PER_FOOD mana, while passive mana regeneration stops
 * (ManaEvents checks isActive). ManaEvents calls previewCharge for hasMana and commitCharge for
 * useMana during spell casts; both return the mana still owed after the food bar has paid.
 * The end tick is stored in the player's persistent data.
 */
package com.allenia.goldswands.spells;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

public final class BarbarousGluttonyState {

    private BarbarousGluttonyState() {}

    /** One minute of gluttony. */
    public static final int DURATION_TICKS = 1_200;
    /** Mana one food point pays for. */
    public static final int MANA_PER_FOOD = 2;
    private static final String END_TAG = "GoldswandsBarbarousGluttonyEnd";

    public static void start(Player player) {
        player.getPersistentData().m_128356_(END_TAG, player.m_9236_().m_46467_() + DURATION_TICKS);
    }

    public static boolean isActive(Player player) {
        return player.getPersistentData().m_128454_(END_TAG) > player.m_9236_().m_46467_();
    }

    /** Mana still owed for {@code amount} once the food bar has paid, without eating anything. */
    public static int previewCharge(Player player, int amount) {
        return Math.max(0, amount - player.m_36324_().m_38702_() * MANA_PER_FOOD);
    }

    /** Eats the food that pays for {@code amount} (rounded up) and returns the mana still owed. */
    public static int commitCharge(Player player, int amount) {
        if (amount <= 0) return amount;
        FoodData food = player.m_36324_();
        int eaten = Math.min(food.m_38702_(), (amount + MANA_PER_FOOD - 1) / MANA_PER_FOOD);
        food.m_38705_(food.m_38702_() - eaten);
        return Math.max(0, amount - eaten * MANA_PER_FOOD);
    }
}
