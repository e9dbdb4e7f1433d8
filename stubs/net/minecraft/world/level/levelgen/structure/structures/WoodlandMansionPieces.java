// Stand-in for Minecraft's WoodlandMansionPieces: the mansion's template piece, whose data markers are handled as it is placed (the mansion itself is not generated).
package net.minecraft.world.level.levelgen.structure.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class WoodlandMansionPieces {
    public static class WoodlandMansionPiece {
        /** A data marker of the template: vanilla spawns the mansion's mobs here (not rebuilt; the hook point for mixins). */
        protected void handleDataMarker(String name, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box) {}
        protected void m_213704_(String name, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box) { handleDataMarker(name, pos, level, random, box); }
    }
}
