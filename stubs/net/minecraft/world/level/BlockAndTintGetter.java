// Stand-in for Minecraft's BlockAndTintGetter: a block view that also answers tint colours (no lighting).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
