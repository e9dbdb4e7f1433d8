package com.allenia.goldswands.mixin;

import com.allenia.goldswands.block.ModCopperBlocks;

import java.util.Optional;

import net.minecraft.world.item.HoneycombItem;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets honeycomb wax the mod's copper blocks. At HEAD the waxed counterpart from
 * {@link ModCopperBlocks#waxed} is returned with the clicked block's state properties
 * copied onto it; blocks without a counterpart fall through to vanilla.
 */
@Mixin(HoneycombItem.class)
public class HoneycombItemWaxableMixin {

    @Inject(method = "getWaxed", at = @At("HEAD"), cancellable = true)
    private static void goldswands$waxModdedCopper(BlockState state, CallbackInfoReturnable<Optional<BlockState>> cir) {
        ModCopperBlocks.waxed(state.m_60734_())
                .ifPresent(waxed -> cir.setReturnValue(Optional.of(waxed.m_152465_(state))));
    }
}
