/*
 * A wand that, when used, spends mana and one point of durability to spray two or three bubble
 * projectiles with a small random aim jitter, then plays a sound. The per-wand cooldown is checked
 * first on both sides. Mana, durability, spawning and sound happen only on the server, and the
 * cast time is recorded on both sides. The tooltip shows the description, mana cost and cooldown.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.BubbleProjectile;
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

public class BubbleWandItem extends Item {

    public static final int MANA_COST  = 6;
    /**
     * 100 ticks is 5 seconds, and the same value is shown in the tooltip.
     */
    private static final int COOLDOWN_TICKS = 100;
    private static final float SPEED         = 1.5f;
    private static final float SPREAD_DEGREES = 6.0f; // random pitch/yaw jitter per bubble

    public BubbleWandItem() {
        // One wand per stack and 150 durability, with each cast costing one point.
        super(new Properties()
                .m_41487_(1)
                .m_41503_(150));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        long now = level.m_46467_();

        // Checked on both sides before anything else, so a wand still cooling down fails without a
        // mana check or a message.
        if (!WandCooldown.isReady(stack, player, now, COOLDOWN_TICKS)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Only the server checks and spends mana, damages the wand and spawns the bubbles.
        if (!level.f_46443_) {
            if (!ManaEvents.hasMana(player, MANA_COST)) {
                player.m_213846_(Component.m_237113_("§cNot enough mana!"));
                return InteractionResultHolder.m_19100_(stack);
            }
            ManaEvents.useMana(player, MANA_COST);

            // The callback runs if this point of damage breaks the wand, sending the break event
            // for the hand it was held in.
            stack.m_41622_(1, player, (e) -> e.m_21190_(hand));

            // Spawn 2–3 bubbles in a tight spread
            int bubbleCount = 2 + level.m_213780_().m_188503_(2);
            for (int i = 0; i < bubbleCount; i++) {
                BubbleProjectile bubble = new BubbleProjectile(level, player);
                // Jitter pitch/yaw for a spray-fan feel
                float yawJitter   = (level.m_213780_().m_188501_() - 0.5f) * 2.0f * SPREAD_DEGREES;
                float pitchJitter = (level.m_213780_().m_188501_() - 0.5f) * 2.0f * SPREAD_DEGREES;
                // Inaccuracy is passed as 0, so the hand-made jitter is the only spread, and every
                // bubble uses the same 1.5 speed.
                bubble.m_37251_(player, player.m_146909_() + pitchJitter,
                        player.m_146908_() + yawJitter, 0.0f, SPEED, 0.0f);
                level.m_7967_(bubble);
            }

            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11775_, SoundSource.PLAYERS, 1.0f, 1.2f);
        }

        // Reached on both sides when the cooldown allowed the cast and, on the server, mana was
        // available, so each side records the cast time.
        WandCooldown.recordCast(stack, player, now);
        // Returns success on the client side and consume on the server side.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The description, mana cost and cooldown lines come from translation keys, with the cost
        // and the formatted cooldown filled in as arguments.
        tooltip.add(Component.m_237115_("item.goldswands.bubble_wand.description")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", MANA_COST)
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown", TooltipUtil.formatCooldown(COOLDOWN_TICKS))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
