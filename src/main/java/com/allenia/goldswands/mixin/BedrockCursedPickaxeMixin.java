/*
 * Intercepts BlockBehaviour.getDestroyProgress before vanilla computes anything. For a
 * Blocks.f_50752_ state hit with a CursedPickaxeItem, it returns a fixed constant, so no other
 * factor changes the rate in that case.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.items.CursedPickaxeItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the Cursed Pickaxe dig bedrock, very slowly: held in the main hand, it
 * gets a fixed per-tick destroy progress on bedrock. Every other case stays
 * vanilla.
 */
@Mixin(BlockBehaviour.class)
public abstract class BedrockCursedPickaxeMixin {
    // Same per-tick progress as a bare fist on obsidian.
    private static final float GOLDSWANDS_FIST_ON_OBSIDIAN = 0.0002f;

    @Inject(method = "getDestroyProgress", at = @At("HEAD"), cancellable = true)
    private void goldswands$cursedPickaxeOnBedrock(BlockState state, Player player, BlockGetter level, BlockPos pos,
                                                    CallbackInfoReturnable<Float> cir) {
        // Both the block and the item from player.m_21205_() must match; any other block or item
        // lets vanilla compute the progress as usual.
        if (state.m_60713_(Blocks.f_50752_)
                && player.m_21205_().m_41720_() instanceof CursedPickaxeItem) {
            // Setting the return value cancels the rest of the method. At 0.0002 per tick,
            // progress reaches 1.0 after 5000 ticks, about 250 seconds at 20 ticks per second.
            // Enchantments and effects make no difference, because vanilla's formula is skipped.
            cir.setReturnValue(GOLDSWANDS_FIST_ON_OBSIDIAN);
        }
    }
}
