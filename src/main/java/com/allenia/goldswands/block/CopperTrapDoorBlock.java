/*
 * A trapdoor block that adds nothing of its own, so the given properties and block set type decide
 * its behaviour.
 */
package com.allenia.goldswands.block;

import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public class CopperTrapDoorBlock extends TrapDoorBlock {
    public CopperTrapDoorBlock(BlockBehaviour.Properties properties, BlockSetType blockSetType) {
        super(properties, blockSetType);
    }
}
