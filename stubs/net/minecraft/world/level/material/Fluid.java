// Stand-in for Minecraft's Fluid: a fluid with its state definition and default state, tags answered by its registry holder; its height in a block is full under the same fluid, else its amount's ninths; its scheduled tick does nothing unless the fluid flows.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> f_76104_;
    private FluidState defaultState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        m_7180_(builder);
        this.f_76104_ = builder.m_61101_(Fluid::m_76145_, FluidState::new);
        m_76142_(f_76104_.m_61090_());
    }

    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {}
    protected void m_6292_(net.minecraft.world.level.Level level, BlockPos pos, FluidState state) {}
    public StateDefinition<Fluid, FluidState> m_76144_() { return f_76104_; }
    protected final void m_76142_(FluidState state) { this.defaultState = state; }
    public final FluidState m_76145_() { return defaultState; }
    public final FluidState defaultFluidState() { return m_76145_(); }

    public abstract Item m_6859_();
    protected abstract boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid other, Direction dir);
    public abstract int m_6718_(LevelReader level);
    protected abstract float m_6752_();
    protected abstract BlockState m_5804_(FluidState state);
    public abstract boolean m_7444_(FluidState state);
    public abstract int m_7430_(FluidState state);

    /**
     * Every fluid in this stub gets the zero vector here, since no subclass overrides it; in
     * Minecraft the flowing fluids work this vector out from the heights of neighbouring fluid
     * blocks.
     */
    protected Vec3 m_7000_(BlockGetter level, BlockPos pos, FluidState state) { return Vec3.f_82478_; }
    public float m_6098_(FluidState state, BlockGetter level, BlockPos pos) { return m_6212_(level.m_6425_(pos.m_7494_()).m_76152_()) ? 1.0F : m_7427_(state); }
    public float m_7427_(FluidState state) { return state.m_76186_() / 9.0F; }
    public VoxelShape m_7999_(FluidState state, BlockGetter level, BlockPos pos) { return state.m_76178_() ? Shapes.m_83040_() : Shapes.m_83048_(0, 0, 0, 1, m_6098_(state, level, pos), 1); }
    public boolean m_6212_(Fluid other) { return other == this; }
    public boolean m_205067_(TagKey<Fluid> tag) { return m_205069_().m_203656_(tag); }
    public Holder<Fluid> m_205069_() { return net.minecraft.core.registries.BuiltInRegistries.f_257020_.m_263177_(this); }
    protected boolean m_6685_() { return false; }
    /** Forge's fluid type: water and lava have theirs, the empty fluid has none (null). */
    public net.minecraftforge.fluids.FluidType getFluidType() { return null; }
    @Override public String toString() { Object id = ForgeRegistries.FLUIDS.getKey(this); return "Fluid{" + (id == null ? getClass().getSimpleName() : id) + "}"; }
}
