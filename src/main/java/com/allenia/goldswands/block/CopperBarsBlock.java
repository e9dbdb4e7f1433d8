/*
 * A bars block that behaves exactly like vanilla iron bars, shaped only by the given properties.
 */
package com.allenia.goldswands.block;

import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class CopperBarsBlock extends IronBarsBlock {
    public CopperBarsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
