package com.allenia.goldswands.block;

import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A wheel of cheese, made where lava flows onto milk. Like a cake, it stacks to one as an item and
 * is eaten slice by slice where it is placed.
 */
public class CheeseBlock extends CakeBlock {

    public CheeseBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
