// Stand-in for Minecraft's Fluids: the vanilla fluids.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid f_76191_ = new EmptyFluid();
    public static final FlowingFluid f_76192_ = new WaterFluid.Flowing();
    public static final FlowingFluid f_76193_ = new WaterFluid.Source();
    public static final FlowingFluid f_76194_ = new LavaFluid.Flowing();
    public static final FlowingFluid f_76195_ = new LavaFluid.Source();
    public static final Fluid EMPTY = f_76191_;
    public static final FlowingFluid FLOWING_WATER = f_76192_, WATER = f_76193_, FLOWING_LAVA = f_76194_, LAVA = f_76195_;
}
