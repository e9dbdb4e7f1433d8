// Stand-in for Minecraft's HoneyBottleItem: drinkable food that clears poison and leaves a glass bottle.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class HoneyBottleItem extends Item {
    public HoneyBottleItem(Properties props) { super(props); }

    @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The game also fires its consume-item trigger and awards a use stat to a server player
        // here; this stub does neither.
        super.finishUsingItem(stack, level, entity);
        if (!level.f_46443_) entity.m_21195_(MobEffects.f_19614_);
        if (stack.m_41619_()) return new ItemStack(Items.f_42590_);
        if (entity instanceof Player p && !p.m_150110_().f_35937_ && !p.m_150109_().m_36054_(new ItemStack(Items.f_42590_))) p.m_36176_(new ItemStack(Items.f_42590_), false);
        return stack;
    }
    @Override public int getUseDuration(ItemStack stack) { return 40; }
    @Override public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }
    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return ItemUtils.m_150959_(level, player, hand); }
}
