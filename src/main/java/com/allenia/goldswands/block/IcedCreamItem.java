/*
 * Makes an iced cream block item that only delegates block use to BlockItem under the condition in
 * m_6225_, and otherwise returns PASS.
 */
package com.allenia.goldswands.block;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class IcedCreamItem extends BlockItem {

    public IcedCreamItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /** Only places the block while sneaking. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // m_43723_() is null-checked before m_6144_() is called on it. A context without it always
        // returns PASS.
        if (context.m_43723_() != null && context.m_43723_().m_6144_()) {
            return super.m_6225_(context);
        }
        return InteractionResult.PASS;
    }
}
