// Stand-in for Minecraft's FluidState: a fluid with its property values (amount, falling); asks the fluid for the rest (its tick and whether another fluid may replace it).
package net.minecraft.world.level.material;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }

    @Override protected StateDefinition<Fluid, FluidState> definition() { return f_61112_.m_76144_(); }

    public Fluid m_76152_() { return f_61112_; }
    public Fluid getType() { return m_76152_(); }
    public boolean m_76178_() { return f_61112_ == Fluids.f_76191_ || f_61112_ instanceof EmptyFluid; }
    public boolean isEmpty() { return m_76178_(); }
    public boolean m_76170_() { return f_61112_.m_7444_(this); }
    public boolean isSource() { return m_76170_(); }
    public int m_76186_() { return f_61112_.m_7430_(this); }
    public int getAmount() { return m_76186_(); }
    public float m_76155_(BlockGetter level, BlockPos pos) { return f_61112_.m_6098_(this, level, pos); }
    public BlockState m_76188_() { return f_61112_.m_5804_(this); }
    public BlockState createLegacyBlock() { return m_76188_(); }
    public boolean m_192917_(Fluid fluid) { return f_61112_ == fluid; }
    public boolean is(Fluid fluid) { return m_192917_(fluid); }
    public boolean m_205070_(TagKey<Fluid> tag) { return f_61112_.m_205067_(tag); }
    public boolean is(TagKey<Fluid> tag) { return m_205070_(tag); }
    public Vec3 m_76179_(BlockGetter level, BlockPos pos) { return f_61112_.m_7000_(level, pos, this); }
    public void m_76163_(net.minecraft.world.level.Level level, BlockPos pos) { f_61112_.m_6292_(level, pos, this); }
    public boolean m_76158_(BlockGetter level, BlockPos pos, Fluid other, net.minecraft.core.Direction dir) { return f_61112_.m_5486_(this, level, pos, other, dir); }
    public net.minecraftforge.fluids.FluidType getFluidType() { return f_61112_.getFluidType(); }
}
