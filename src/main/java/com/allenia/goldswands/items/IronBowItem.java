/*
 * Implements a bow whose release turns draw time into extra arrow damage and extra durability
 * wear. releaseUsing carries the whole shot: it resolves ammo and infinity, lets Forge adjust the
 * draw, clamps the draw to maxAffordableTicks, builds and tunes the arrow on the server, then
 * charges durabilityCost and spends ammo. The static helpers all divide by CHARGE_TICKS, so
 * changing it moves the damage steps, the wear and the draw cap together.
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
 * Iron Bow: a vanilla-style bow (charge by holding, fire on release, any arrow item or infinity).
 * Every 100 ticks of draw adds a charge worth +10 arrow damage; each charge also costs one extra
 * point of durability, and the draw is capped by the durability that remains.
 */
public class IronBowItem extends BowItem {
    /** Draw ticks per extra charge. */
    public static final int CHARGE_TICKS = 100;
    /** Arrow damage added per charge. */
    public static final float DAMAGE_PER_CHARGE = 10f;
    public static final int FREEZE_TICKS = 200;

    public IronBowItem() {
        super(new Properties().durability(750));
    }

    /** Charges on a draw of {@code ticks}: one for each full 100 ticks held. */
    public static int charges(int ticks) {
        // Integer division truncates, so 99 ticks give 0 charges and 250 give 2. The max keeps
        // draws of -100 or less from giving a negative count.
        return Math.max(0, ticks / CHARGE_TICKS);
    }

    /** Durability a shot costs: the fire point plus one per charge. */
    public static int durabilityCost(int ticks) {
        return 1 + charges(ticks);
    }

    /** Longest draw the bow's remaining durability can pay for: the last tick before the charge
     *  whose cost would exceed what is left. */
    public static int maxAffordableTicks(ItemStack stack) {
        // With 750 max and 740 damage taken, uses is 10. The floor of 1 keeps a worn-out stack
        // from producing a negative cap.
        int uses = Math.max(1, stack.getMaxDamage() - stack.getDamageValue());
        // This allows at most uses-1 charges. With 10 uses left the cap is 9*100+99 = 999 ticks,
        // which is 9 charges at a cost of 10, exactly what remains. The sum is done in long and
        // capped so large durabilities cannot overflow.
        long ticks = (uses - 1L) * CHARGE_TICKS + (CHARGE_TICKS - 1);
        return (int) Math.min(Integer.MAX_VALUE, ticks);
    }

    @Override
    public void releaseUsing(ItemStack bow, Level level, LivingEntity shooter, int timeCharged) {
        if (!(shooter instanceof Player player)) {
            return;
        }
        // Creative mode counts as infinity, so a shot can go ahead without ammo.
        boolean infinity = player.getAbilities().instabuild
                || EnchantmentHelper.getItemEnchantmentLevel(Enchantments.INFINITY_ARROWS, bow) > 0;
        ItemStack projectile = player.getProjectile(bow);
        // getUseDuration minus the remaining use time gives the number of ticks actually drawn.
        int charge = this.getUseDuration(bow) - timeCharged;
        // Forge listeners may change the draw. A cancelled event returns a negative value, which
        // the next line treats as no shot.
        charge = ForgeEventFactory.onArrowLoose(bow, level, player, charge,
                !projectile.isEmpty() || infinity);
        if (charge < 0) return;
        if (projectile.isEmpty() && !infinity) return;
        // With infinity and no ammo, a fresh plain arrow is used as the ammo.
        if (projectile.isEmpty()) projectile = new ItemStack(Items.ARROW);

        // The bow guards its own durability: charge no further than it can pay for.
        if (!player.getAbilities().instabuild) charge = Math.min(charge, maxAffordableTicks(bow));

        // getPowerForTime maps ticks onto 0..1. Draws too short to reach 0.1 fire nothing and cost
        // no durability.
        float power = getPowerForTime(charge);
        if (power < 0.1f) return;

        // This decides both whether ammo is spent and how the arrow may be picked up. isInfinite
        // is the arrow item's own rule.
        boolean infiniteShot = player.getAbilities().instabuild
                || (projectile.getItem() instanceof ArrowItem arrow && arrow.isInfinite(projectile, bow, player));

        if (!level.isClientSide) {
            // Non-arrow ammo falls back to a plain arrow.
            ArrowItem arrow = (ArrowItem) (projectile.getItem() instanceof ArrowItem a ? a : Items.ARROW);
            AbstractArrow shot = arrow.createArrow(level, projectile, player);
            shot = customArrow(shot);
            // Launch speed is power * 3, so a full draw flies at 3 with inaccuracy 1.
            shot.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, power * 3.0f, 1.0f);
            // Only a fully drawn shot becomes a critical arrow.
            if (power == 1.0f) shot.setCritArrow(true);

            int powerLevel = EnchantmentHelper.getItemEnchantmentLevel(Enchantments.POWER_ARROWS, bow);
            // Power III adds 3*0.5+0.5 = 2. For the charge bonus that follows, a full 250-tick
            // draw has 2 charges and adds 2*10/3 ≈ 6.67 base damage, which the arrow's impact
            // speed of about 3 scales back to roughly 20.
            if (powerLevel > 0) shot.setBaseDamage(shot.getBaseDamage() + powerLevel * 0.5 + 0.5);
            // Charge bonus, divided by the shot speed so the arrow's velocity does not scale it.
            shot.setBaseDamage(shot.getBaseDamage() + charges(charge) * DAMAGE_PER_CHARGE / (power * 3.0f));
            int punch = EnchantmentHelper.getItemEnchantmentLevel(Enchantments.PUNCH_ARROWS, bow);
            // The Punch level becomes the arrow's knockback strength.
            if (punch > 0) shot.setKnockback(punch);
            if (EnchantmentHelper.getItemEnchantmentLevel(Enchantments.FLAMING_ARROWS, bow) > 0) {
                // With Flame, the arrow burns whatever it hits for 100 seconds.
                shot.setSecondsOnFire(100);
            }

            // A 250-tick draw costs 3. Outside creative, the draw cap keeps this at or below the
            // remaining durability.
            int cost = durabilityCost(charge);
            int remaining = bow.getMaxDamage() - bow.getDamageValue();
            // A shot whose cost uses up everything left breaks the bow here: break effect,
            // broken-item stat, stack shrunk to empty.
            if (!player.getAbilities().instabuild && cost >= remaining) {
                player.broadcastBreakEvent(player.getUsedItemHand());
                player.awardStat(Stats.ITEM_BROKEN.get(this));
                bow.shrink(1);
            } else {
                // Otherwise hurtAndBreak applies the whole cost at once. It does not wear the bow
                // for creative players.
                bow.hurtAndBreak(cost, player, p -> p.broadcastBreakEvent(player.getUsedItemHand()));
            }

            if (infiniteShot || player.getAbilities().instabuild
                    && (projectile.is(Items.SPECTRAL_ARROW) || projectile.is(Items.TIPPED_ARROW))) {
                // Arrows that cost no ammo can only be picked back up in creative, so they do not
                // hand ammo back to survival players.
                shot.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
            }
            // The arrow is spawned last, after its damage, knockback and fire have been set.
            level.addFreshEntity(shot);
        }

        // A null player makes everyone nearby hear the shot. Pitch is 0.625 to 0.833 plus half the
        // power, so a full draw lands between 1.125 and 1.333.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0f,
                1.0f / (level.getRandom().nextFloat() * 0.4f + 1.2f) + power * 0.5f);

        // Survival ammo is spent one at a time, and an emptied stack is removed from the
        // inventory.
        if (!infiniteShot && !player.getAbilities().instabuild) {
            projectile.shrink(1);
            if (projectile.isEmpty()) player.getInventory().removeItem(projectile);
        }
        player.awardStat(Stats.ITEM_USED.get(this));
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.goldswands.iron_bow.description").withStyle(ChatFormatting.GRAY));
    }
}
