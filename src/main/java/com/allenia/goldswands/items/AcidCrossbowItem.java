/*
 * Crossbow whose two predicate overrides both return the same Items.f_42518_-only test.
 * AcidCrossbowEvents applies the matching rule when the projectile is looked up.
 */
package com.allenia.goldswands.items;

import java.util.function.Predicate;

import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Crossbow that only accepts slime balls as ammo. The ammo rule is enforced by
 * the predicates below and when the projectile is looked up by {@link AcidCrossbowEvents}.
 */
public class AcidCrossbowItem extends CrossbowItem {

    /**
     * Stateless and shared, so both overrides hand out the same instance.
     */
    private static final Predicate<ItemStack> SLIME_BALL_ONLY =
            stack -> stack.m_150930_(Items.f_42518_);

    public AcidCrossbowItem() {
        // The only property set is m_41503_(465).
        super(new Item.Properties().m_41503_(465));
    }

    @Override
    public Predicate<ItemStack> m_6442_() {
        return SLIME_BALL_ONLY;
    }

    @Override
    public Predicate<ItemStack> m_6437_() {
        return SLIME_BALL_ONLY;
    }
}
