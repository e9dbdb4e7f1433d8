package com.allenia.goldswands.items;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class RedstonePowerUtil {

    /**
     * Returns a forced-powered copy of the given block state, or null if this block
     * type isn't supported (it has none of the handled properties).
     *
     * Checked in order:
     *   - POWERED, set to true
     *   - LIT, set to true
     *   - POWER, set to {@code level} clamped to 0..15
     */
    public static BlockState tryForcePowered(BlockState original, int level) {
        if (original.m_61138_(BlockStateProperties.f_61448_)) {
            return original.m_61124_(BlockStateProperties.f_61448_, true);
        }
        if (original.m_61138_(BlockStateProperties.f_61443_)) {
            return original.m_61124_(BlockStateProperties.f_61443_, true);
        }
        if (original.m_61138_(BlockStateProperties.f_61426_)) {
            return original.m_61124_(BlockStateProperties.f_61426_, Math.max(0, Math.min(15, level)));
        }
        return null;
    }
}
