// Stand-in for Minecraft's BowlFoodItem: food that leaves a bowl once eaten.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class BowlFoodItem extends Item {
    public BowlFoodItem(Properties props) { super(props); }

    @Override public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack left = super.finishUsingItem(stack, level, entity);
        return entity instanceof Player p && p.m_150110_().f_35937_ ? left : new ItemStack(Items.f_42399_);
    }
}
