// Stand-in for Minecraft's Fluids: the vanilla fluids, registered under their vanilla ids.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid f_76191_ = new EmptyFluid();
    public static final FlowingFluid f_76192_ = new WaterFluid.Flowing();
    public static final FlowingFluid f_76193_ = new WaterFluid.Source();
    public static final FlowingFluid f_76194_ = new LavaFluid.Flowing();
    public static final FlowingFluid f_76195_ = new LavaFluid.Source();
    public static final Fluid EMPTY = f_76191_;
    static {
        // Minecraft's static block also adds each fluid state to an id map; this one does not.
        reg("empty", f_76191_); reg("flowing_water", f_76192_); reg("water", f_76193_); reg("flowing_lava", f_76194_); reg("lava", f_76195_);
    }

    private static void reg(String id, Fluid f) { net.minecraftforge.registries.ForgeRegistries.FLUIDS.register(new net.minecraft.resources.ResourceLocation("minecraft", id), f); }
    public static final FlowingFluid FLOWING_WATER = f_76192_, WATER = f_76193_, FLOWING_LAVA = f_76194_, LAVA = f_76195_;
}
