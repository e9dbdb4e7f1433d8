// Stand-in for Minecraft's HoneycombItem: waxes a block on use when getWaxed knows a waxed form (the stand-in keeps no vanilla copper table; mixins may add forms); the same table read backwards waxes off; no particles or sound.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class HoneycombItem extends Item {
    /** Unwaxed block -> waxed block. */
    public static final Map<Block, Block> WAXABLES = new HashMap<>();

    public HoneycombItem(Properties props) { super(props); }

    public static Optional<BlockState> getWaxed(BlockState state) {
        return Optional.ofNullable(WAXABLES.get(state.m_60734_())).map(b -> b.m_152465_(state));
    }
    public static Optional<BlockState> m_150878_(BlockState state) { return getWaxed(state); }
    /** The unwaxed form of a waxed block, by the waxing table read backwards. */
    public static Optional<BlockState> waxedOff(BlockState state) {
        for (Map.Entry<Block, Block> e : WAXABLES.entrySet()) if (e.getValue() == state.m_60734_()) return Optional.of(e.getKey().m_152465_(state));
        return Optional.empty();
    }

    @Override public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        Optional<BlockState> waxed = m_150878_(level.m_8055_(pos));
        if (waxed.isEmpty()) return InteractionResult.PASS;
        Player player = ctx.m_43723_();
        ItemStack stack = ctx.m_43722_();
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        level.m_7731_(pos, waxed.get(), 11);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
