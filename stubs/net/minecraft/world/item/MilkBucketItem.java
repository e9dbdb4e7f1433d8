// Stand-in for Minecraft's MilkBucketItem: drinking clears the drinker's effects and leaves a bucket; no sound.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Drinks like the vanilla milk bucket, but triggers no consume-item advancement and awards no
 * item-used statistic.
 */
public class MilkBucketItem extends Item {
    public MilkBucketItem(Properties props) { super(props); }

    @Override public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return finishUsingItem(stack, level, entity); }
    @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.f_46443_) entity.curePotionEffects(stack);
        if (entity instanceof Player p && !p.m_150110_().f_35937_) stack.m_41774_(1);
        return stack.m_41619_() ? new ItemStack(Items.f_42446_) : stack;
    }
    @Override public int getUseDuration(ItemStack stack) { return 32; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return ItemUtils.m_150959_(level, player, hand); }
}
