/*
 * Fires a strengthened arrow when the bow is released. The steps follow the vanilla release order:
 * resolve ammo and infinity, let Forge handlers adjust or cancel the charge, turn the charge into
 * power with getGreatBowPower, then build, scale, tag and spawn the arrow inside the branch where
 * level.f_46443_ is false. The sound, the ammo use and the use statistic run after that branch, on
 * whichever side m_5551_ is called.
 */
package com.allenia.goldswands.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

import org.jetbrains.annotations.Nullable;

/**
 * The Great Bow. A slow-drawing bow (full power after {@link #DRAW_TICKS}) whose arrows
 * fly faster and hit harder than a vanilla bow's.
 *
 * <p>Charge scales power progressively (a quick tap is a weak shot, full charge is full),
 * and the fired arrow's speed and base damage are scaled by {@link #SPEED_MULTIPLIER} /
 * {@link #DAMAGE_MULTIPLIER}; Power, Punch, Flame and Infinity apply as on a vanilla bow.
 */
public class GreatBowItem extends BowItem {
    /** Ticks of drawing needed for full power. */
    public static final int DRAW_TICKS = 25;

    /** Launch speed multiplier relative to a vanilla bow. */
    private static final float SPEED_MULTIPLIER = 1.5623F;
    /** Base damage multiplier, applied after the Power bonus. */
    private static final double DAMAGE_MULTIPLIER = 1.2801638881686666;

    public GreatBowItem() {
        super(new Item.Properties().m_41503_(768));
    }

    /**
     * Same curve as the vanilla bow's power curve, but with {@link #DRAW_TICKS} as the
     * full-charge point.
     */
    public static float getGreatBowPower(int charge) {
        // Worked values: charge 5 gives f = 0.2 and power (0.04 + 0.4) / 3 ≈ 0.147; charge 25
        // gives exactly 1.0; charge 50 gives f = 2, which is 8/3 before the clamp and 1.0 after
        // it. Charge 3 gives about 0.085 and charge 4 about 0.115, so 4 is the shortest draw that
        // passes the 0.1 gate in m_5551_.
        float f = charge / (float) DRAW_TICKS;
        f = (f * f + f * 2) / 3;
        return Math.min(f, 1.0F);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity shooter, int timeLeft) {
        if (!(shooter instanceof Player player)) return;

        boolean infiniteArrows = player.m_150110_().f_35937_
                || EnchantmentHelper.m_44843_(Enchantments.f_44952_, stack) > 0;

        ItemStack ammo = player.m_6298_(stack);
        // The charge is the number of ticks held: the use duration from m_8105_ minus the ticks
        // left at release.
        int charge = this.m_8105_(stack) - timeLeft;
        // ForgeEventFactory.onArrowLoose lets event handlers change the charge, and a negative
        // result means the shot was cancelled. The last argument tells handlers whether a shot is
        // possible at all.
        charge = ForgeEventFactory.onArrowLoose(stack, level, player, charge,
                !ammo.m_41619_() || infiniteArrows);
        if (charge < 0) return;

        if (ammo.m_41619_() && !infiniteArrows) return;
        // When there is no ammo but infiniteArrows is true, a fresh Items.f_42412_ stack is used
        // so an arrow can still be created.
        if (ammo.m_41619_()) {
            ammo = new ItemStack(Items.f_42412_);
        }

        float power = getGreatBowPower(charge);
        // A short tap below power 0.1 (charge 3 or less) fires nothing and uses no ammo or
        // durability.
        if (power < 0.1F) return;

        // infiniteArrows only decides whether an empty inventory may fire. This flag instead
        // decides whether ammo is used up and how the arrow may be picked up, and it asks the
        // ammo's own ArrowItem.isInfinite.
        boolean infiniteArrow = player.m_150110_().f_35937_ || (ammo.m_41720_() instanceof ArrowItem arrowItem
                && arrowItem.isInfinite(ammo, stack, player));

        if (!level.f_46443_) {
            // Ammo whose item is not an ArrowItem falls back to Items.f_42412_ for creating the
            // entity.
            ArrowItem ammoItem = (ArrowItem) ((ammo.m_41720_() instanceof ArrowItem a) ? a : Items.f_42412_);
            AbstractArrow arrow = ammoItem.m_6394_(level, ammo, player);
            // customArrow may return a different arrow, so the flag and all the scaling below are
            // applied to its result, not to the arrow m_6394_ made.
            arrow = customArrow(arrow);
            // Tag the arrow as ours so GreatBowEvents can award the long-shot advancement on hit.
            arrow.getPersistentData().m_128379_(GreatBowEvents.GREAT_BOW_ARROW, true);
            // At full power the launch speed is 1.0 * 3.0 * 1.5623 ≈ 4.69, against 3.0 for the
            // same call without SPEED_MULTIPLIER.
            arrow.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F,
                    power * 3.0F * SPEED_MULTIPLIER, 1.0F);

            // Exact equality holds only when the clamp in getGreatBowPower applies or the charge
            // is exactly 25, so only a full draw gets m_36762_(true).
            if (power == 1.0F) {
                arrow.m_36762_(true);
            }

            int powerLevel = EnchantmentHelper.m_44843_(Enchantments.f_44988_, stack);
            if (powerLevel > 0) {
                // Power level n adds n * 0.5 + 0.5 to the base damage d, and the multiplier then
                // scales the total; level 2, for example, gives (d + 1.5) * DAMAGE_MULTIPLIER.
                arrow.m_36781_(arrow.m_36789_() + powerLevel * 0.5D + 0.5D);
            }
            // Scale the base damage, Power bonus included.
            arrow.m_36781_(arrow.m_36789_() * DAMAGE_MULTIPLIER);

            int punchLevel = EnchantmentHelper.m_44843_(Enchantments.f_44989_, stack);
            if (punchLevel > 0) {
                arrow.m_36735_(punchLevel);
            }
            if (EnchantmentHelper.m_44843_(Enchantments.f_44990_, stack) > 0) {
                arrow.m_20254_(100);
            }

            // Each shot costs the bow one point through m_41622_; the callback receives the hand
            // from player.m_7655_().
            stack.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));

            // Arrows that cost no ammo are marked CREATIVE_ONLY. When f_35937_ holds,
            // Items.f_42737_ and Items.f_42738_ ammo are marked CREATIVE_ONLY as well.
            if (infiniteArrow || (player.m_150110_().f_35937_
                    && (ammo.m_150930_(Items.f_42737_) || ammo.m_150930_(Items.f_42738_)))) {
                arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
            }

            level.m_7967_(arrow);
        }

        // The pitch rises with power: a random draw of 0 gives 1 / 1.2 + 0.5 ≈ 1.33 at full power.
        level.m_6263_((Player) null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0F,
                1.0F / (level.m_213780_().m_188501_() * 0.4F + 1.2F) + power * 0.5F);

        // Ammo is taken only when neither infiniteArrow nor f_35937_ holds, and a stack that runs
        // empty is passed to the inventory's m_36057_.
        if (!infiniteArrow && !player.m_150110_().f_35937_) {
            ammo.m_41774_(1);
            if (ammo.m_41619_()) {
                player.m_150109_().m_36057_(ammo);
            }
        }

        player.m_36246_(Stats.f_12982_.m_12902_(this));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.great_bow.description")
                .m_130940_(ChatFormatting.GRAY));
    }
}
