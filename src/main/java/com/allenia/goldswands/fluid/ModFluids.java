/*
 * Defines three fluids (milk, soul lava and shimmer), each as one fluid type plus a source and a
 * flowing fluid, queued on two deferred registers that register() attaches to the mod event bus.
 * Each fluid's source and flowing variant get their own properties builder, which names that
 * fluid's type, source, flowing, bucket and block objects. Every cross-reference goes through a
 * supplier or RegistryObject, so it resolves only after registration. Milk's two variants
 * intercept downward spreading so that meeting water dilutes milk instead. isMilk and isShimmer
 * let other code test a fluid state against these types.
 */
package com.allenia.goldswands.fluid;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.items.ModItems;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Fluids added by the mod: Milk, Soul Lava and Shimmer.
 */
public class ModFluids {

    /**
     * Both registers use the goldswands namespace, and entries exist only once register(modBus)
     * has hooked them into the bus. A get() on any RegistryObject here must therefore wait until
     * registration has run.
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(
            ForgeRegistries.Keys.FLUID_TYPES, "goldswands");
    /**
     * Each source fluid shares its registry name with its fluid type (milk, soul_lava, shimmer),
     * while the flowing variants take a flowing_ prefix.
     */
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(ForgeRegistries.FLUIDS, "goldswands");

    // ===== MILK =====

    /** Fluid attributes, with the milk textures supplied on the client. */
    public static final RegistryObject<FluidType> MILK_TYPE = FLUID_TYPES.register("milk",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.goldswands.milk")
                    .fallDistanceModifier(0F)     // fall like water
                    .canExtinguish(true)
                    .canConvertToSource(true)     // pour two to get a third
                    .supportsBoating(true)
                    .canHydrate(true)             // farmland accepts it
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11781_)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11778_)
                    .sound(SoundActions.FLUID_VAPORIZE, SoundEvents.f_11937_)) {
                // The client extension gives the renderer still and flowing textures. These paths
                // sit under the forge namespace rather than goldswands, unlike shimmer's, so the
                // textures are looked up there.
                @Override
                public void initializeClient(Consumer<net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions> consumer) {
                    consumer.accept(new net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions() {
                        @Override
                        public net.minecraft.resources.ResourceLocation getStillTexture() {
                            return new net.minecraft.resources.ResourceLocation("forge", "block/milk_still");
                        }
                        @Override
                        public net.minecraft.resources.ResourceLocation getFlowingTexture() {
                            return new net.minecraft.resources.ResourceLocation("forge", "block/milk_flowing");
                        }
                    });
                }
            });

    /**
     * The constructor calls milkProperties(), which refers back to MILK_SOURCE and MILK_FLOWING.
     * That works only because the supplier runs later, once the register fires, after every static
     * field here is already set.
     */
    public static final RegistryObject<FlowingFluid> MILK_SOURCE = FLUIDS.register("milk",
            () -> new ForgeFlowingFluid.Source(milkProperties()) {
                /** Milk flowing down into water is diluted instead of spreading into it. */
                @Override
                protected void m_6364_(LevelAccessor level, BlockPos pos, BlockState state,
                                           Direction dir, FluidState fluidState) {
                    // When the helper reports the spread as handled, the default spread is skipped
                    // entirely, so no milk is placed at that position.
                    if (trySpreadMilkIntoWater(level, pos, dir)) return;
                    super.m_6364_(level, pos, state, dir, fluidState);
                }
            });
    /**
     * The flowing variant carries the same override, so flowing milk dilutes on meeting water just
     * as a source does.
     */
    public static final RegistryObject<FlowingFluid> MILK_FLOWING = FLUIDS.register("flowing_milk",
            () -> new ForgeFlowingFluid.Flowing(milkProperties()) {
                @Override
                protected void m_6364_(LevelAccessor level, BlockPos pos, BlockState state,
                                           Direction dir, FluidState fluidState) {
                    if (trySpreadMilkIntoWater(level, pos, dir)) return;
                    super.m_6364_(level, pos, state, dir, fluidState);
                }
            });

    /** When milk would spread down into water, the milk cell above that water is turned into
     *  the matching diluted water instead. Returns true when handled so the default spread
     *  is skipped. */
    private static boolean trySpreadMilkIntoWater(LevelAccessor level, BlockPos pos, Direction dir) {
        // Only downward spreading is intercepted. Any other direction returns false and the
        // default spread runs unchanged.
        if (dir != Direction.DOWN) return false;
        // Reads the fluid at pos exactly as the caller passed it and tests it against the tag. Any
        // fluid outside the tag leaves the default spread in charge.
        FluidState below = level.m_6425_(pos);
        if (!below.m_205070_(FluidTags.f_13131_)) return false;       // not water/flowing-water
        // The position derived from pos by m_7494_ is the one checked for milk and possibly
        // replaced.
        BlockPos up = pos.m_7494_();
        FluidState near = level.m_6425_(up);
        // Only milk there is replaced. Any other fluid is left as it is, yet the method still
        // returns true, so the spread is suppressed either way.
        if (isMilk(near)) {
            level.m_7731_(up, dilutedWater(near), 3);
        }
        return true;
    }

    /**
     * Maps a milk state to a water block state. When m_76170_ holds, it yields f_76193_'s state
     * with false. Otherwise it yields f_76192_'s flowing state, carrying over the milk's amount
     * and its f_75947_ value. For example, flowing milk of amount 5 becomes f_76192_ water of
     * amount 5 with the same f_75947_ value.
     */
    public static BlockState dilutedWater(FluidState milk) {
        return milk.m_76170_()
                ? net.minecraft.world.level.material.Fluids.f_76193_.m_76068_(false).m_76188_()
                : net.minecraft.world.level.material.Fluids.f_76192_
                        .m_75953_(milk.m_76186_(), milk.m_61143_(FlowingFluid.f_75947_)).m_76188_();
    }

    /**
     * A fresh builder is made for each variant, but both share one type, bucket and block. The
     * block supplier casts ModBlocks.MILK_BLOCK to LiquidBlock at call time, so that block must be
     * a LiquidBlock.
     */
    private static ForgeFlowingFluid.Properties milkProperties() {
        return new ForgeFlowingFluid.Properties(MILK_TYPE, MILK_SOURCE, MILK_FLOWING)
                .bucket(() -> Items.f_42455_)                    // milk bucket
                .block(() -> ModBlocks.MILK_BLOCK.get())
                .slopeFindDistance(4)
                .levelDecreasePerBlock(1)     // flows its full 7 blocks
                .explosionResistance(100F)
                .tickRate(5);                 // same spread rate as water
    }

    // ===== SOUL LAVA =====

    public static final RegistryObject<FluidType> SOUL_LAVA_TYPE = FLUID_TYPES.register("soul_lava",
            () -> new SoulLavaFluidType(FluidType.Properties.create()
                    .descriptionId("block.goldswands.soul_lava")
                    .canSwim(true)
                    .canDrown(false)
                    .pathType(BlockPathTypes.LAVA)
                    .adjacentPathType(null)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11783_)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11780_)
                    .lightLevel(15)
                    .density(3000)
                    .viscosity(6000)
                    .temperature(1300)));

    /**
     * Source and flowing soul lava use SoulLavaFluidSource and SoulLavaFluidFlowing, and each gets
     * its own copy of soulLavaProperties().
     */
    public static final RegistryObject<FlowingFluid> SOUL_LAVA_SOURCE = FLUIDS.register("soul_lava",
            () -> new SoulLavaFluidSource(soulLavaProperties()));
    public static final RegistryObject<FlowingFluid> SOUL_LAVA_FLOWING = FLUIDS.register("flowing_soul_lava",
            () -> new SoulLavaFluidFlowing(soulLavaProperties()));

    /**
     * Same shape as milk's properties, but the tick rate is 10 instead of 5, so soul lava updates
     * half as often. Its bucket comes from ModItems rather than a vanilla item.
     */
    private static ForgeFlowingFluid.Properties soulLavaProperties() {
        return new ForgeFlowingFluid.Properties(SOUL_LAVA_TYPE, SOUL_LAVA_SOURCE, SOUL_LAVA_FLOWING)
                .bucket(ModItems.SOUL_LAVA_BUCKET)
                .block(() -> ModBlocks.SOUL_LAVA_BLOCK.get())
                .slopeFindDistance(4)
                .levelDecreasePerBlock(1)
                .explosionResistance(100F)
                .tickRate(10);
    }

    // ===== SHIMMER =====

    /** Fluid attributes, plus a {@link FluidType} subclass that supplies the client-only
     *  texture paths. */
    public static final RegistryObject<FluidType> SHIMMER_TYPE = FLUID_TYPES.register("shimmer",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.goldswands.shimmer")
                    .fallDistanceModifier(0F)
                    .canExtinguish(true)
                    .canConvertToSource(true)
                    .supportsBoating(true)
                    .canHydrate(true)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11781_)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11778_)
                    .sound(SoundActions.FLUID_VAPORIZE, SoundEvents.f_11937_)) {
                /** Supplies the still/flowing texture paths for this fluid type. */
                @Override
                public void initializeClient(Consumer<net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions> consumer) {
                    consumer.accept(new net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions() {
                        @Override
                        public net.minecraft.resources.ResourceLocation getStillTexture() {
                            return new net.minecraft.resources.ResourceLocation("goldswands", "block/shimmer_still");
                        }
                        @Override
                        public net.minecraft.resources.ResourceLocation getFlowingTexture() {
                            return new net.minecraft.resources.ResourceLocation("goldswands", "block/shimmer_flow");
                        }
                    });
                }
            });

    /**
     * Shimmer uses the stock source and flowing classes with no spread override, so unlike milk it
     * spreads by the default rules.
     */
    public static final RegistryObject<FlowingFluid> SHIMMER_SOURCE = FLUIDS.register("shimmer",
            () -> new ForgeFlowingFluid.Source(shimmerProperties()));

    public static final RegistryObject<FlowingFluid> SHIMMER_FLOWING = FLUIDS.register("flowing_shimmer",
            () -> new ForgeFlowingFluid.Flowing(shimmerProperties()));

    /**
     * Same slope, decrease, resistance and tick numbers as milk. Only the type, bucket and block
     * suppliers differ.
     */
    private static ForgeFlowingFluid.Properties shimmerProperties() {
        return new ForgeFlowingFluid.Properties(SHIMMER_TYPE, SHIMMER_SOURCE, SHIMMER_FLOWING)
                .bucket(ModItems.SHIMMER_BUCKET)
                .block(() -> ModBlocks.SHIMMER_BLOCK.get())
                .slopeFindDistance(4)
                .levelDecreasePerBlock(1)  // flows 7 blocks from source, same as milk
                .explosionResistance(100F)
                .tickRate(5);  // matches milk
    }

    /**
     * True only for a state that passes the m_76178_ check and whose fluid type is SHIMMER_TYPE,
     * so source and flowing shimmer both match. The type comparison calls SHIMMER_TYPE.get(),
     * which needs registration to be done.
     */
    public static boolean isShimmer(FluidState state) {
        return !state.m_76178_() && state.getFluidType() == SHIMMER_TYPE.get();
    }

    /**
     * Same test against MILK_TYPE. trySpreadMilkIntoWater uses it to decide whether a position
     * gets replaced by diluted water.
     */
    public static boolean isMilk(FluidState state) {
        return !state.m_76178_() && state.getFluidType() == MILK_TYPE.get();
    }

    /** Wire the registers into the mod bus. */
    public static void register(IEventBus modBus) {
        // Fluid types are attached before fluids. Both calls must happen while the mod is being
        // constructed, before the registry events fire, or nothing is registered.
        FLUID_TYPES.register(modBus);
        FLUIDS.register(modBus);
    }
}
