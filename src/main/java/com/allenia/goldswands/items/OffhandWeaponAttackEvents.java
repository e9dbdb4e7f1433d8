/*
 * Lets a player strike with the offhand item on right-click, using the item's additive damage and
 * speed modifiers. When a target is found it cancels the event, deals damage scaled by how long
 * ago that player last struck this way, then applies enchantment effects and a sound. Per-player
 * strike times live in a static map shared by every call; each damage attempt records one, hit or
 * miss.
 */
package com.allenia.goldswands.items;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class OffhandWeaponAttackEvents {
    private static final double REACH = 3.0;
    /** Game time of each player's last offhand attack, used for the offhand attack strength. */
    private static final Map<UUID, Long> LAST_OFFHAND_ATTACK = new HashMap<>();

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getHand() != InteractionHand.OFF_HAND) return;

        Player player = event.getEntity();
        Level level = player.m_9236_();
        if (level.m_5776_()) return;

        ItemStack offhand = player.m_21206_();
        double itemDamageBonus = sumAdditionModifiers(offhand, Attributes.f_22281_);
        // Items without a positive additive damage bonus, including those with no modifiers, leave
        // the right-click untouched.
        if (itemDamageBonus <= 0.0) return;

        // Base speed 4.0 plus additive modifiers; e.g. a -2.4 modifier gives 1.6 attacks per
        // second. The 0.1 floor keeps the division in attackStrengthScale positive and finite.
        double attackSpeed = 4.0 + sumAdditionModifiers(offhand, Attributes.f_22283_);
        attackSpeed = Math.max(0.1, attackSpeed);

        long now = level.m_46467_();
        // A player with no recorded strike defaults to a far-past time, which yields full strength
        // while keeping the subtraction in range.
        long lastAttack = LAST_OFFHAND_ATTACK.getOrDefault(player.m_20148_(), Long.MIN_VALUE / 2);
        float strength = attackStrengthScale(now, lastAttack, attackSpeed);

        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(REACH));
        LivingEntity target = nearestOf(FireTomeItem.getBeamTargets(player, level, start, end), start, player);
        if (target == null) return;

        // Cancelling happens only once a target exists, so a miss lets the normal right-click
        // proceed.
        event.setCanceled(true);

        float baseDamage = (float) (1.0 + itemDamageBonus);
        // Strength 0.5 gives 0.2 + 0.25 * 0.8 = 0.4, so a +6 bonus (base 7) deals 2.8.
        float damage = baseDamage * (0.2f + strength * strength * 0.8f);
        DamageSource source = player.m_269291_().m_269075_(player);
        boolean hurt = target.m_6469_(source, damage);
        // Recorded before the hurt check, so a rejected hit still resets the strength.
        LAST_OFFHAND_ATTACK.put(player.m_20148_(), now);
        if (!hurt) return;

        Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(offhand);
        int knockbackLevel = enchants.getOrDefault(Enchantments.f_44980_, 0);
        if (knockbackLevel > 0) {
            // Strength is half the enchantment level, e.g. level 2 gives 1.0.
            target.m_147240_(knockbackLevel * 0.5f, Math.sin(Math.toRadians(player.m_146908_())), -Math.cos(Math.toRadians(player.m_146908_())));
        }
        int fireAspectLevel = enchants.getOrDefault(Enchantments.f_44981_, 0);
        if (fireAspectLevel > 0) {
            target.m_20254_(fireAspectLevel * 4);
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0f, 1.0f);
        offhand.m_41622_(1, player, p -> p.m_21166_(EquipmentSlot.OFFHAND));
    }

    /**
     * Fraction of the cooldown elapsed, clamped to 0..1; at 4 attacks per second a strike takes 5
     * ticks, and 2 elapsed ticks give (2 + 0.5) / 5 = 0.5.
     */
    private static float attackStrengthScale(long now, long lastAttack, double attacksPerSecond) {
        double ticksPerAttack = 20.0 / attacksPerSecond;
        double elapsed = (now - lastAttack) + 0.5;
        return (float) Math.max(0.0, Math.min(1.0, elapsed / ticksPerAttack));
    }

    private static double sumAdditionModifiers(ItemStack stack, Attribute attribute) {
        double total = 0.0;
        // Reads the main-hand slot's modifiers even though the stack is held in the offhand; only
        // ADDITION modifiers count.
        for (AttributeModifier modifier : stack.m_41638_(EquipmentSlot.MAINHAND).get(attribute)) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                total += modifier.m_22218_();
            }
        }
        return total;
    }

    /**
     * Compares squared distances and skips the excluding player; returns null for an empty or
     * player-only list, and on ties keeps the earlier candidate.
     */
    private static LivingEntity nearestOf(List<LivingEntity> candidates, Vec3 from, Player exclude) {
        LivingEntity nearest = null;
        double nearestDistSqr = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            if (candidate == exclude) continue;
            double distSqr = candidate.m_20238_(from);
            if (distSqr < nearestDistSqr) {
                nearestDistSqr = distSqr;
                nearest = candidate;
            }
        }
        return nearest;
    }
}
