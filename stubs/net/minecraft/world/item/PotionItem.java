// Stand-in for Minecraft's PotionItem: drinking applies the stack's potion effects and leaves a glass bottle; no particles.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;

/**
 * Drinks like the vanilla potion, but triggers no consume-item advancement, awards no item-used
 * statistic and sends no drink game event.
 */
public class PotionItem extends Item {
    public PotionItem(Properties props) { super(props); }

    @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Player player = entity instanceof Player p ? p : null;
        if (!level.f_46443_)
            for (MobEffectInstance e : PotionUtils.m_43547_(stack)) {
                if (e.m_19544_().m_8093_()) e.m_19544_().m_19461_(player, player, entity, e.m_19564_(), 1.0D);
                else entity.m_7292_(new MobEffectInstance(e));
            }
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
            if (stack.m_41619_()) return new ItemStack(Items.f_42590_);
            if (player != null) player.m_150109_().m_36054_(new ItemStack(Items.f_42590_));
        }
        return stack;
    }
    @Override public int getUseDuration(ItemStack stack) { return 32; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return ItemUtils.m_150959_(level, player, hand); }
    @Override public String m_5671_(ItemStack stack) { return PotionUtils.m_43579_(stack).m_43492_(m_5524_() + ".effect."); }
    @Override public boolean isFoil(ItemStack stack) { return super.isFoil(stack) || !PotionUtils.m_43547_(stack).isEmpty(); }
}
