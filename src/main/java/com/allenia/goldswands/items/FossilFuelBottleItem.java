/*
 * Defines a consumable item that plays the drink animation, folds the given FoodProperties into
 * its Item.Properties at construction, and reports a fixed furnace fuel value to Forge. When use
 * finishes, the parent's result is kept, and for qualifying players it is exchanged through
 * ItemUtils.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A drinkable, bottle-like food item that hands back a glass bottle to
 * non-creative players.
 *
 * <p>{@code burnTime} sets the furnace fuel value (in ticks).
 */
public class FossilFuelBottleItem extends Item {

    private static final int USE_DURATION = 32;

    /**
     * This is set once in the constructor and nothing else writes it, so every stack of this item
     * reports the same fuel value.
     */
    private final int burnTime;

    public FossilFuelBottleItem(FoodProperties foodProperties,
                                Item.Properties properties,
                                int burnTime) {
        // The food properties go through properties.m_41489_ before super receives the builder, so
        // they are part of the item from creation.
        super(properties.m_41489_(foodProperties));
        this.burnTime = burnTime;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return USE_DURATION;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Consume through Item, then give non-creative players a glass bottle.
        ItemStack result = super.m_5922_(stack, level, entity);
        if (entity instanceof Player player && !player.m_150110_().f_35937_) {
            // The result from super, the player and a fresh single-bottle stack go to
            // ItemUtils.m_41813_, and its return value replaces the result.
            return ItemUtils.m_41813_(result, player, new ItemStack(Items.f_42590_));
        }
        return result;
    }

    /**
     * The recipe type is ignored, so every furnace kind gets the same burnTime.
     */
    @Override
    public int getBurnTime(ItemStack itemStack, @Nullable RecipeType<?> recipeType) {
        return burnTime;
    }
}
