/*
 * Sets up swords on a shared tier. The weapon's final damage and attack rate are turned into the
 * modifiers SwordItem expects, and each instance keeps its own bleed chance and sweep reach. The
 * sweep box override widens vanilla's sweep area by that reach. multiplier combines the Holiday
 * Spirit effect and the water mana amulet into a factor of 1, 2 or 4. The Events listener applies
 * that factor to hits made with a holiday weapon in the main hand.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.effects.ModEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Base class for the holiday melee weapons. Each subclass defines its
 * damage numbers and passes up a per-instance {@code bleedChance} and
 * sweep reach.
 *
 * <p>Direct hits by a player holding one of these in the main hand are
 * scaled by {@link #multiplier}.
 */
public class HolidayWeaponItem extends SwordItem {
    /** The tier shared by every holiday weapon. */
    public static final Tier TIER = new Tier() {
        @Override public int m_6609_() { return 2031; }
        @Override public float m_6624_() { return 9.0F; }
        @Override public float m_6631_() { return 0.0F; }
        @Override public int m_6604_() { return 4; }
        @Override public int m_6601_() { return 15; }
        @Override public Ingredient m_6282_() { return Ingredient.f_43901_; }
    };

    /**
     * Kept for other code to read through bleedChance(); nothing here rolls it.
     */
    private final float bleedChance;
    private final double sweepReach;

    /** {@code totalDamage} and {@code attacksPerSecond} are the weapon's
     * final numbers. */
    public HolidayWeaponItem(int totalDamage, float attacksPerSecond, float bleedChance) {
        // Keeps the vanilla sweep reach of 1. For example, IceMasterStaffItem passes 5 damage and
        // 1.2 attacks per second, which become modifiers of 4 and −2.8.
        this(totalDamage, attacksPerSecond, bleedChance, 1.0D);
    }

    /** {@code sweepReach} is the horizontal reach of the sweep box around
     * the target; the vanilla default is 1. */
    public HolidayWeaponItem(int totalDamage, float attacksPerSecond, float bleedChance, double sweepReach) {
        // The player's base 1 attack damage and 4 attack speed are added
        // on top of these modifiers, giving the final numbers.
        super(TIER, totalDamage - 1, attacksPerSecond - 4.0F, new Item.Properties());
        this.bleedChance = bleedChance;
        this.sweepReach = sweepReach;
    }

    /** Vanilla's sweep box, widened horizontally to {@link #sweepReach}
     * and made taller when the reach isn't the default. */
    @Override
    public AABB getSweepHitBox(ItemStack stack, Player player, Entity target) {
        // Reach 1 gives 1, 0.25 and 1, vanilla's box; reach 2 gives 2 horizontally and 0.5
        // vertically. Only exactly 1.0 counts as the default.
        return target.m_20191_().m_82377_(this.sweepReach, this.sweepReach == 1.0D ? 0.25D : 0.5D, this.sweepReach);
    }

    /** This weapon's own bleed chance. */
    public float bleedChance() {
        return this.bleedChance;
    }

    /** Doubles with Holiday Spirit, and doubles again while wearing the
     * water mana amulet. */
    public static float multiplier(Player player) {
        // The two checks are independent: neither, one or both give 1, 2 or 4.
        float m = 1.0F;
        if (player.m_21023_(ModEffects.HOLIDAY_SPIRIT.get())) {
            m *= 2.0F;
        }
        if (AmuletSlot.isWearing(player, ModItems.WATER_MANA_AMULET.get())) {
            m *= 2.0F;
        }
        return m;
    }

    /** Scales direct hits by a player holding a holiday weapon in the
     * main hand. */
    @Mod.EventBusSubscriber(modid = "goldswands")
    public static final class Events {
        private Events() {}

        /**
         * High priority runs this before normal-priority listeners, so they see the scaled amount.
         */
        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void onHurt(LivingHurtEvent event) {
            // Only a player as the direct source counts, and the next check requires that same
            // player to also be the cause.
            if (!(event.getSource().m_7640_() instanceof Player attacker)) return;
            if (event.getSource().m_7639_() != attacker) return; // direct hits only
            // Checks only the main-hand item's class, so subclasses such as IceMasterStaffItem
            // count too.
            if (!(attacker.m_21205_().m_41720_() instanceof HolidayWeaponItem)) return;
            float m = multiplier(attacker);
            // At 1 the amount is left untouched. With both bonuses, a 6-damage hit becomes 24.
            if (m != 1.0F) {
                event.setAmount(event.getAmount() * m);
            }
        }
    }
}
