package com.allenia.goldswands.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.structures.SwampHutPiece;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a loot chest to the vanilla witch hut after the hut itself has been
 * placed: the chest block is set at a fixed spot inside the hut, then the
 * witch-hut loot table is attached to it.
 */
@Mixin(SwampHutPiece.class)
public abstract class SwampHutChestMixin extends StructurePiece {

    private static final ResourceLocation WITCH_HUT_CHEST_LOOT =
            new ResourceLocation("goldswands", "chests/witch_hut");

    // Chest position in the hut's local coordinates.
    private static final int CHEST_X = 2;
    private static final int CHEST_Y = 2;
    private static final int CHEST_Z = 6;

    protected SwampHutChestMixin(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        super(type, genDepth, boundingBox);
    }

    @Inject(
            method = "postProcess(Lnet/minecraft/world/level/WorldGenLevel;Lnet/minecraft/world/level/StructureManager;" +
                    "Lnet/minecraft/world/level/chunk/ChunkGenerator;Lnet/minecraft/util/RandomSource;" +
                    "Lnet/minecraft/world/level/levelgen/structure/BoundingBox;" +
                    "Lnet/minecraft/world/level/ChunkPos;Lnet/minecraft/core/BlockPos;)V",
            at = @At("TAIL")
    )
    private void goldswands$addAcidChest(WorldGenLevel level,
                                         StructureManager structureManager,
                                         ChunkGenerator generator,
                                         RandomSource random,
                                         BoundingBox box,
                                         ChunkPos chunkPos,
                                         BlockPos pos,
                                         CallbackInfo ci) {
        // Place the chest block, facing SOUTH.
        BlockState chest = Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, Direction.SOUTH);
        this.m_73434_(level, chest, CHEST_X, CHEST_Y, CHEST_Z, box);

        // Compute the world position where the chest landed.
        BlockPos chestWorldPos = this.m_163582_(CHEST_X, CHEST_Y, CHEST_Z);
        if (!level.m_8055_(chestWorldPos).m_60713_(Blocks.f_50087_)) {
            // The chest wasn't placed here (e.g. outside the current box);
            // don't attach loot to whatever block is there.
            return;
        }

        // Attach the loot table with vanilla's static helper.
        RandomizableContainerBlockEntity.m_222766_(
                level, random, chestWorldPos, WITCH_HUT_CHEST_LOOT);
    }
}
