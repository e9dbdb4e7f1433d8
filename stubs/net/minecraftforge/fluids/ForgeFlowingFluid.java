// Stand-in for Forge's ForgeFlowingFluid (Source and Flowing): a flowing fluid configured by Properties (type, still/flowing fluids, bucket, block, flow numbers).
package net.minecraftforge.fluids;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public abstract class ForgeFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> flowing;
    private final Supplier<? extends Fluid> still;
    private final Supplier<? extends Item> bucket;
    private final Supplier<? extends LiquidBlock> block;
    private final int slopeFindDistance;
    private final int levelDecreasePerBlock;
    private final float explosionResistance;
    private final int tickRate;

    protected ForgeFlowingFluid(Properties properties) {
        this.fluidType = properties.fluidType;
        this.flowing = properties.flowingSrc;
        this.still = properties.stillSrc;
        this.bucket = properties.bucket;
        this.block = properties.block;
        this.slopeFindDistance = properties.slopeFindDistance;
        this.levelDecreasePerBlock = properties.levelDecreasePerBlock;
        this.explosionResistance = properties.explosionResistance;
        this.tickRate = properties.tickRate;
    }

    public FluidType getFluidType() { return fluidType.get(); }

    public Fluid m_5613_() { return flowing.get(); }

    public Fluid m_5615_() { return still.get(); }

    protected boolean m_6760_(Level level) { return getFluidType().canConvertToSource(null, level, null); }

    /**
     * Empty in this stub, so a block that the fluid flows into drops nothing. Forge's
     * ForgeFlowingFluid first drops that block's resources, together with its block entity.
     */
    protected void m_7456_(LevelAccessor level, BlockPos pos, BlockState state) {}

    protected int m_6719_(LevelReader level) { return slopeFindDistance; }

    protected int m_6713_(LevelReader level) { return levelDecreasePerBlock; }

    public Item m_6859_() { return bucket != null ? bucket.get() : Items.f_41852_; }

    protected boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid fluidIn, Direction direction) {
        return direction == Direction.DOWN && !m_6212_(fluidIn);
    }

    public int m_6718_(LevelReader level) { return tickRate; }

    protected float m_6752_() { return explosionResistance; }

    protected BlockState m_5804_(FluidState state) {
        if (block == null) return Blocks.f_50016_.m_49966_();
        int legacy = state.m_76170_() ? 0 : 8 - Math.min(state.m_76186_(), 8) + (state.m_61143_(FlowingFluid.f_75947_) ? 8 : 0);
        return block.get().m_49966_().m_61124_(LiquidBlock.f_54688_, legacy);
    }

    public boolean m_6212_(Fluid fluidIn) { return fluidIn == still.get() || fluidIn == flowing.get(); }

    public static class Flowing extends ForgeFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
            m_76142_(m_76144_().m_61090_().m_61124_(FlowingFluid.f_75948_, 7));
        }

        protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.m_7180_(builder);
            builder.m_61104_(FlowingFluid.f_75948_);
        }

        public int m_7430_(FluidState state) { return state.m_61143_(FlowingFluid.f_75948_); }

        public boolean m_7444_(FluidState state) { return false; }
    }

    public static class Source extends ForgeFlowingFluid {
        public Source(Properties properties) { super(properties); }

        public int m_7430_(FluidState state) { return 8; }

        public boolean m_7444_(FluidState state) { return true; }
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> stillSrc;
        private final Supplier<? extends Fluid> flowingSrc;
        private Supplier<? extends Item> bucket;
        private Supplier<? extends LiquidBlock> block;
        private int slopeFindDistance = 4;
        private int levelDecreasePerBlock = 1;
        private float explosionResistance = 1;
        private int tickRate = 5;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            this.fluidType = fluidType;
            this.stillSrc = still;
            this.flowingSrc = flowing;
        }

        public Properties bucket(Supplier<? extends Item> bucket) { this.bucket = bucket; return this; }

        public Properties block(Supplier<? extends LiquidBlock> block) { this.block = block; return this; }

        public Properties slopeFindDistance(int v) { slopeFindDistance = v; return this; }

        public Properties levelDecreasePerBlock(int v) { levelDecreasePerBlock = v; return this; }

        public Properties explosionResistance(float v) { explosionResistance = v; return this; }

        public Properties tickRate(int v) { tickRate = v; return this; }
    }
}
