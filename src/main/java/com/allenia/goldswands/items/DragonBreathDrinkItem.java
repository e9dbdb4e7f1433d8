/*
 * A held-use drink. Use starts the use action; finishing after USE_DURATION ticks applies the
 * effects and hands back an empty bottle, while releasing early swaps the held item for dragon's
 * breath. Advancement and stat updates run for server players, and the damage and Dragon Rage
 * apply only on the server side.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Dragon Breath Drink — a drinkable potion. Drinking it hurts the
 * drinker, grants 2 minutes of Dragon Rage and leaves an empty bottle;
 * letting go early turns it back into dragon's breath.
 */
public class DragonBreathDrinkItem extends Item {

    /**
     * Number of ticks the item must be held before the finish method runs.
     */
    private static final int USE_DURATION = 32;
    /** Damage dealt to the drinker (2.5 hearts). */
    private static final float DAMAGE = 5.0f;

    public DragonBreathDrinkItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        // Starting use is what allows the finish or release methods to run later; the held stack
        // is returned unchanged.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer serverPlayer) {
            CriteriaTriggers.f_10592_.m_23682_(serverPlayer, stack);
            serverPlayer.m_36246_(Stats.f_12982_.m_12902_(this));
        }

        if (!level.m_5776_() && entity instanceof Player player) {
            // The drinker takes this damage before Dragon Rage is granted; the grant's 2400 ticks
            // are 2 minutes at 20 ticks per second.
            player.m_6469_(player.m_269291_().m_269425_(), DAMAGE);
            // 2 min of Dragon Rage.
            ModEffectStacking.grant(player, "dragon_breath_drink_rage",
                    new MobEffectInstance(ModEffects.DRAGON_RAGE.get(),
                            2400, 0, false, true, true));
        }
        // A new bottle is returned on both sides, whatever the stack held before.
        return new ItemStack(Items.f_42590_);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity,
                        int timeCharged) {
        if (entity instanceof Player player) {
            // Release is reached only when use stops early, so the hand being used is the one
            // whose item is replaced.
            player.m_21008_(player.m_7655_(), new ItemStack(Items.f_42735_));
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return USE_DURATION;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }
}
