// Stand-in for Minecraft's EnchantmentTableBlock: an enchanting table with its bookshelf offsets.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EnchantmentTableBlock extends BaseEntityBlock {
    public static final List<BlockPos> f_207902_ = offsets();
    private static List<BlockPos> offsets() {
        List<BlockPos> out = new java.util.ArrayList<>();
        for (int x = -2; x <= 2; x++) for (int y = 0; y <= 1; y++) for (int z = -2; z <= 2; z++)
            if (Math.abs(x) == 2 || Math.abs(z) == 2) out.add(new BlockPos(x, y, z));
        return List.copyOf(out);
    }
    public EnchantmentTableBlock(BlockBehaviour.Properties p) { super(p); }
    public static boolean m_207909_(Level level, BlockPos table, BlockPos offset) {
        return level.m_8055_(table.m_121955_(offset)).m_60713_(Blocks.f_50078_) && level.m_46859_(table.m_7918_(offset.m_123341_() / 2, offset.m_123342_(), offset.m_123343_() / 2));
    }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    /**
     * No ticker is returned, while Minecraft's table ticks this block entity on the client to
     * animate the book; use isn't overridden either, where Minecraft opens the enchanting menu.
     */
    @Override public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState state) { return new net.minecraft.world.level.block.entity.EnchantmentTableBlockEntity(pos, state); }
}
