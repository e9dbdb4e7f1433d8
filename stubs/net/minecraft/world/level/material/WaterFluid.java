// Stand-in for Minecraft's WaterFluid: water's source and flowing forms; no flow.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class WaterFluid extends FlowingFluid {
    @Override public Fluid m_5613_() { return Fluids.f_76192_; }
    @Override public Fluid m_5615_() { return Fluids.f_76193_; }
    @Override public net.minecraftforge.fluids.FluidType getFluidType() { return net.minecraftforge.common.ForgeMod.WATER_TYPE.get(); }
    @Override public Item m_6859_() { return Items.f_42447_; }
    /**
     * Always true, where Minecraft lets water make new sources only while the
     * waterSourceConversion game rule is on.
     */
    @Override protected boolean m_6760_(Level level) { return true; }
    @Override protected void m_7456_(LevelAccessor level, BlockPos pos, BlockState state) { if (level instanceof Level l) Block.m_49881_(state, l, pos, level.m_7702_(pos), null, net.minecraft.world.item.ItemStack.f_41583_); }
    @Override protected int m_6719_(LevelReader level) { return 4; }
    @Override protected int m_6713_(LevelReader level) { return 1; }
    @Override public int m_6718_(LevelReader level) { return 5; }
    @Override protected float m_6752_() { return 100.0F; }
    /**
     * Checks for vanilla water by identity; Minecraft checks the water tag, so here a modded fluid
     * in that tag could replace water.
     */
    @Override protected boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid other, Direction dir) { return dir == Direction.DOWN && !m_6212_(other); }
    @Override public boolean m_6212_(Fluid other) { return other == Fluids.f_76193_ || other == Fluids.f_76192_; }
    @Override protected BlockState m_5804_(FluidState state) { return Blocks.f_49990_.m_49966_().m_61124_(LiquidBlock.f_54688_, legacyLevel(state)); }
    static int legacyLevel(FluidState state) { return state.m_76170_() ? 0 : 8 - Math.min(state.m_76186_(), 8) + (state.m_61143_(f_75947_) ? 8 : 0); }

    public static class Flowing extends WaterFluid {
        public Flowing() { m_76142_(m_76144_().m_61090_().m_61124_(f_75948_, 7)); }
        @Override protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) { super.m_7180_(builder); builder.m_61104_(f_75948_); }
        @Override public int m_7430_(FluidState state) { return state.m_61143_(f_75948_); }
        @Override public boolean m_7444_(FluidState state) { return false; }
    }

    public static class Source extends WaterFluid {
        @Override public int m_7430_(FluidState state) { return 8; }
        @Override public boolean m_7444_(FluidState state) { return true; }
    }
}
