// Stand-in for net.minecraft.world.phys.BlockHitResult: skeleton; members are added as the project uses them.
package net.minecraft.world.phys;

public class BlockHitResult {
}
