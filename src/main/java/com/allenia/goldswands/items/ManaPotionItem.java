/*
 * Drinkable mana potion built through three factories: a flat amount, a fraction of max mana, or a
 * flat amount allowed to go past max. Using it starts a 32-tick drink with m_6672_. When it
 * finishes, m_5922_ fires the criterion and stat for server players, changes mana only on the
 * server, and exchanges the stack for a new Items.f_42590_ unless f_35937_ is set.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ManaPotionItem extends Item {

    private static final int USE_DURATION = 32;

    /**
     * Fixed amount for flat variants; it is 0 for percentOfMax, which uses restoreFraction
     * instead.
     */
    private final int manaRestored;
    /**
     * Non-zero only for percentOfMax; getRestoreAmount branches on whether it is above 0.
     */
    private final float restoreFraction;
    /**
     * Makes drinking use setTotalMana instead of addMana, and also forces the glint.
     */
    private final boolean overfill;

    public static ManaPotionItem flat(int manaRestored) {
        return new ManaPotionItem(manaRestored, 0f, false);
    }

    /** Restores a fraction of the drinker's current max mana. */
    public static ManaPotionItem percentOfMax(float fraction) {
        return new ManaPotionItem(0, fraction, false);
    }

    /**
     * A flat potion that can fill mana past the current max; it also shows the enchantment glint.
     */
    public static ManaPotionItem flatOverfill(int manaRestored) {
        return new ManaPotionItem(manaRestored, 0f, true);
    }

    private ManaPotionItem(int manaRestored, float restoreFraction, boolean overfill) {
        super(new Item.Properties().m_41487_(16));
        this.manaRestored = manaRestored;
        this.restoreFraction = restoreFraction;
        this.overfill = overfill;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Overfill potions always glint; the others defer to the superclass.
        return overfill || super.m_5812_(stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only starts the use; mana is applied later in m_5922_, once the m_8105_ duration has
        // run.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer serverPlayer) {
            CriteriaTriggers.f_10592_.m_23682_(serverPlayer, stack);
            serverPlayer.m_36246_(Stats.f_12982_.m_12902_(this));
        }

        // Mana changes only when the level is not m_5776_, so the client copy never edits it.
        if (!level.m_5776_() && entity instanceof Player player) {
            if (overfill) {
                // Writes current plus amount straight through setTotalMana instead of addMana;
                // this code applies no clamp, so 90 mana plus 50 stores 140.
                int amount = getRestoreAmount(player);
                player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                    cap.setTotalMana(cap.getMana() + amount);
                    // On this path the client is sent the new value explicitly.
                    ManaEvents.syncToClient(player, cap);
                });
            } else {
                ManaEvents.addMana(player, getRestoreAmount(player));
            }
        }

        // Players with f_35937_ set keep the stack; for everyone else, m_41813_ swaps it for a new
        // Items.f_42590_ stack.
        if (entity instanceof Player player && !player.m_150110_().f_35937_) {
            return ItemUtils.m_41813_(stack, player, new ItemStack(Items.f_42590_));
        }
        return stack;
    }

    /** The amount this potion restores for the given player, resolving a percent-of-max variant. */
    public int getRestoreAmount(Player player) {
        // Percent variants scale by current max mana, round up and never go below 1: a max of 150
        // at 0.25 gives ceil(37.5) = 38, and a max of 2 gives 1.
        return restoreFraction > 0
                ? Math.max(1, (int) Math.ceil(ManaEvents.getMaxMana(player) * restoreFraction))
                : manaRestored;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Number of ticks the drink takes once m_6672_ starts it.
        return USE_DURATION;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }
}
