package com.allenia.goldswands.block;

import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The Dracosian Bloomling: a small flower of the Dracosian forest that grows where other bushes
 * grow.
 */
public class DracosianFlowerBlock extends BushBlock {

    public DracosianFlowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
