/*
 * Defines a single-stack wand with 150 durability that fires one TrainingWandProjectile per use.
 * Use first checks WandCooldown on both sides; the server then checks and spends mana, damages the
 * stack, spawns the pellet and plays a sound. The cast time is recorded last. At 2 mana and 1
 * durability per shot, a fresh wand fires 150 shots for 300 mana.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.TrainingWandProjectile;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Training Wand — a mana-fed wand that fires training pellets, losing one point
 * of durability per shot.
 */
public class TrainingWandItem extends Item {

    /** Mana spent per shot. */
    public static final int MANA_COST = 2;

    /** Cast cooldown in ticks — the fire rate floor (10 ticks = 0.5s = 2/sec). */
    private static final int COOLDOWN_TICKS = 10;

    /** Pellet speed (blocks per tick). */
    private static final float SPEED = 2.0f;

    public TrainingWandItem() {
        super(new Item.Properties()
            .m_41487_(1)
            .m_41503_(150));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Per-wand cooldown.
        long now = level.m_46467_();
        // The cooldown check runs on client and server alike, so a use within 10 ticks of the last
        // recorded cast fails on both without spending mana.
        if (!WandCooldown.isReady(stack, player, now, COOLDOWN_TICKS)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.f_46443_) {
            // Insufficient mana blocks the shot without burning the cooldown.
            if (!ManaEvents.hasMana(player, MANA_COST)) {
                player.m_213846_(Component.m_237113_("§cNot enough mana!"));
                return InteractionResultHolder.m_19100_(stack);
            }
            ManaEvents.useMana(player, MANA_COST);
            // Costs one durability; the consumer runs if this breaks the stack and is given the
            // hand the wand was used from.
            stack.m_41622_(1, player, p -> p.m_21190_(hand));

            TrainingWandProjectile pellet = new TrainingWandProjectile(level, player);
            // Aims along the player's current pitch and yaw with no offset or spread, at SPEED
            // 2.0.
            pellet.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0f, SPEED, 0.0f);
            level.m_7967_(pellet);

            // Shot sound, pitched up.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11745_, SoundSource.PLAYERS, 0.8f, 1.6f);
        }

        // Recorded on both sides after the cast, which starts the next 10-tick wait.
        WandCooldown.recordCast(stack, player, now);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.training_wand.description")
            .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", MANA_COST)
            .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown", TooltipUtil.formatCooldown(COOLDOWN_TICKS))
            .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
