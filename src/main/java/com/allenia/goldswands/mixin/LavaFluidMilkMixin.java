/*
 * Turns milk into a cheese block when lava spreads straight down onto it, replacing vanilla lava
 * spreading for that single step. Only downward spreads into a position whose fluid
 * ModFluids.isMilk accepts are intercepted. Every other spread falls through to the vanilla
 * spreadTo.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.LavaFluid;
import net.minecraftforge.event.ForgeEventFactory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LavaFluid.class)
public abstract class LavaFluidMilkMixin {

    @Inject(method = "spreadTo", at = @At("HEAD"), cancellable = true)
    private void goldswands$lavaIntoMilk(LevelAccessor level, BlockPos pos, BlockState blockState,
                                         Direction direction, FluidState fluidState,
                                         CallbackInfo ci) {
        // Sideways spreads return early, so lava that meets milk from the side is left to vanilla
        // handling.
        if (direction != Direction.DOWN) {
            return;
        }
        if (!ModFluids.isMilk(level.m_6425_(pos))) {
            return;
        }
        // Lava flowing down into milk turns it into cheese.
        if (blockState.m_60734_() instanceof LiquidBlock) {
            // The cheese state first passes through ForgeEventFactory.fireFluidPlaceBlockEvent, so
            // Forge listeners can substitute a different block before m_7731_ places it with flag
            // value 3.
            level.m_7731_(pos,
                    ForgeEventFactory.fireFluidPlaceBlockEvent(level, pos, pos,
                            ModBlocks.CHEESE.get().m_49966_()), 3);
        }
        // Level event 1501 fires, and the spread is cancelled, even when the target block is not a
        // LiquidBlock. So a downward spread into milk never reaches the vanilla path, whether or
        // not cheese was placed.
        level.m_46796_(1501, pos, 0);
        ci.cancel();
    }
}
