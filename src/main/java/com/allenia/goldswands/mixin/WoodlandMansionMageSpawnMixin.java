/*
 * Hooks the end of the woodland mansion piece's data-marker handler, so vanilla has already
 * handled the marker. For markers named exactly Mage, it creates a ModEntities.MAGE mob, places it
 * at the marker position, sets it up with the STRUCTURE spawn type and adds it to the level.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.structures.WoodlandMansionPieces;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Spawns a mage entity for {@code Mage} woodland mansion data markers. */
@Mixin(WoodlandMansionPieces.WoodlandMansionPiece.class)
public abstract class WoodlandMansionMageSpawnMixin {

    @Inject(
            method =
                    "handleDataMarker(Ljava/lang/String;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/ServerLevelAccessor;Lnet/minecraft/util/RandomSource;Lnet/minecraft/world/level/levelgen/structure/BoundingBox;)V",
            at = @At("TAIL"))
    private void goldswands$spawnMage(
            String name,
            BlockPos pos,
            ServerLevelAccessor level,
            RandomSource random,
            BoundingBox box,
            CallbackInfo ci) {
        // The constant comes first in the comparison, so a null marker name just returns instead
        // of throwing.
        if (!"Mage".equals(name)) {
            return;
        }

        Mob mage = ModEntities.MAGE.get().m_20615_(level.m_6018_());
        // Entity creation can yield null, and in that case the marker produces no mob.
        if (mage == null) {
            return;
        }

        mage.m_21530_();
        // The mob is placed before the setup call so that the position lookup on the next line
        // uses the marker's block.
        mage.m_20035_(pos, 0.0f, 0.0f);
        mage.m_6518_(level, level.m_6436_(mage.m_20183_()), MobSpawnType.STRUCTURE, null, null);
        // The mob is added only after placement and setup, so it enters the level already
        // positioned and configured.
        level.m_47205_(mage);
    }
}
