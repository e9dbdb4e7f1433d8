/*
 * Lets a player wearing the Liquid Step amulet in the AmuletSlot stand on liquid blocks by
 * returning a full-cube collision shape from getCollisionShape. The guards run in order. A context
 * without an entity, an entity that is not a Player, or a player without the amulet each returns
 * early and keeps the vanilla shape.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Liquid Step: a player wearing the amulet collides with liquid blocks as
 * full blocks while above them. Implemented as a collision-shape swap on
 * LiquidBlock, so no block states change.
 */
@Mixin(LiquidBlock.class)
public abstract class LiquidBlockLiquidStepMixin {

    @Inject(method = "getCollisionShape", at = @At("HEAD"), cancellable = true)
    private void goldswands$liquidStep(BlockState state, BlockGetter level, BlockPos pos,
                                       CollisionContext context,
                                       CallbackInfoReturnable<VoxelShape> cir) {
        // Only entity-based contexts carry the entity needed for the checks below, so any other
        // context keeps the vanilla shape.
        if (!(context instanceof EntityCollisionContext entityContext)) {
            return;
        }
        if (!(entityContext.m_193113_() instanceof Player player)) {
            return;
        }
        if (!AmuletSlot.isWearing(player, ModItems.LIQUID_STEP_AMULET.get())) {
            return;
        }
        // m_6513_ is asked about the full cube Shapes.m_83144_() at pos, with the final argument
        // true. This is the test that limits the effect to a player above the liquid. When it
        // fails, the vanilla shape is kept, so a player already in the liquid is unaffected.
        if (entityContext.m_6513_(Shapes.m_83144_(), pos, true)) {
            cir.setReturnValue(Shapes.m_83144_());
        }
    }
}
