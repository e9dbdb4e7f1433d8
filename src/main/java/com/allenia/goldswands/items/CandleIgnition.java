/*
 * Lights candles and candle cakes on the server, either at one block or at every block inside a
 * sphere. lightInRadius walks the cube around the center and keeps only offsets within the radius.
 * It hands each kept position to lightAt and plays one sound only if at least one block was
 * changed.
 */
package com.allenia.goldswands.items;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/** Lights candle blocks by force. */
public final class CandleIgnition {
    private CandleIgnition() {}

    /** Lights a single unlit candle at the position, or any cake with unlit candles on top. */
    public static boolean lightAt(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Either test on the state must pass. Any other block is left untouched and reports false,
        // which is how lightInRadius learns whether anything was lit.
        if (CandleBlock.m_152845_(state) || CandleCakeBlock.m_152910_(state)) {
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, true), 11);
            level.m_142346_(null, net.minecraft.world.level.gameevent.GameEvent.f_157792_, pos);
            return true;
        }
        return false;
    }

    /** Lights candles within a radius of the center, with one quiet flame sound. */
    public static void lightInRadius(ServerLevel level, Vec3 center, double radius) {
        BlockPos c = BlockPos.m_274446_(center);
        // Example: radius 2.5 gives r 3 and r2 6.25, so offset (2,1,1) sums to 6 and is tried,
        // while (2,2,0) sums to 8 and is skipped.
        int r = (int) Math.ceil(radius);
        double r2 = radius * radius;
        boolean any = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > r2) {
                        continue;
                    }
                    pos.m_122178_(c.m_123341_() + dx, c.m_123342_() + dy, c.m_123343_() + dz);
                    // The one mutable position is reused for every offset, so lightAt receives the
                    // result of m_7949_ rather than pos itself.
                    any |= lightAt(level, pos.m_7949_());
                }
            }
        }
        if (any) {
            level.m_5594_(null, c, SoundEvents.f_11874_, SoundSource.BLOCKS, 0.4F, 1.4F);
        }
    }
}
