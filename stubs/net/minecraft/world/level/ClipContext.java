// Stand-in for Minecraft's ClipContext: the segment and the block/fluid modes of a ray clip; blocks are whole cubes here, liquid blocks have no shape (the fluid mode alone stops at them).
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    @Nullable private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }
    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    boolean blocks(BlockState state, FluidState fs) {
        // The block mode matters only for COLLIDER, as collision or none, and any hit counts as a
        // whole cube; the game tests the ray against each mode's own shape.
        if (!state.m_60795_() && !(state.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock) && (block != Block.COLLIDER || state.m_60734_().hasCollision())) return true;
        return fluid.canPick(fs);
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean canPick(FluidState fs) {
            switch (this) {
                case SOURCE_ONLY: return fs.m_76170_();
                case ANY: return !fs.m_76178_();
                case WATER: return fs.m_76152_() == net.minecraft.world.level.material.Fluids.f_76193_ || fs.m_76152_() == net.minecraft.world.level.material.Fluids.f_76192_;
                default: return false;
            }
        }
    }
}
