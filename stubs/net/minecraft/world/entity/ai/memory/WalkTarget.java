// Stand-in for Minecraft's WalkTarget: where a brain wants to walk, how fast and how close.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class WalkTarget {
    private final Vec3 target;
    private final float speedModifier;
    private final int closeEnoughDist;

    public WalkTarget(BlockPos pos, float speed, int closeEnough) {
        this.target = Vec3.m_82512_(pos);
        this.speedModifier = speed;
        this.closeEnoughDist = closeEnough;
    }
}
