/*
 * Makes a milk bucket used on a block place milk, by reusing the Milk Placer item's use logic and
 * putting its resulting stack into the player's hand.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.ModItems;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Using a milk bucket on a block places milk by delegating to the Milk Placer
 * bucket item, then puts the resulting stack into the player's hand.
 */
@Mixin(MilkBucketItem.class)
public abstract class MilkBucketPlaceMixin extends Item {

    /**
     * Exists only so the class can extend Item, which requires a Properties constructor.
     */
    private MilkBucketPlaceMixin(Properties properties) {
        super(properties);
    }

    /**
     * Overrides m_6225_ as inherited from Item, so milk buckets take this path when used on a
     * block.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // A context with no player returns PASS, because the delegated call below needs a player.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // Uses the context's level, player and hand so the Milk Placer acts exactly as if the
        // player had used it directly.
        InteractionResultHolder<ItemStack> result = ModItems.MILK_PLACER.get()
                .m_7203_(context.m_43725_(), player, context.m_43724_());
        // When m_19077_ on the result fails, the player's hand is left untouched.
        if (!result.m_19089_().m_19077_()) {
            return InteractionResult.PASS;
        }
        // m_21008_ puts the Milk Placer's returned stack into the hand that was used, replacing
        // the milk bucket that hand held.
        player.m_21008_(context.m_43724_(), result.m_19095_());
        return result.m_19089_();
    }
}
