package com.allenia.goldswands.block;

import com.allenia.goldswands.mixin.BlockEntityTypeAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.EnchantmentTableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The improved table's block entity. Extends vanilla's {@link EnchantmentTableBlockEntity} and only
 * swaps in this mod's block entity type.
 */
public class ImprovedEnchantmentTableBlockEntity extends EnchantmentTableBlockEntity {

    public ImprovedEnchantmentTableBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        // The parent constructor sets the vanilla enchanting-table type; replace it with this mod's type.
        ((BlockEntityTypeAccessor) this).goldswands$setType(ModBlockEntities.IMPROVED_ENCHANTING_TABLE.get());
    }
}
