// Stand-in for Minecraft's SimpleWaterloggedBlock: a block that can hold water (marker; the block keeps the waterlogged property).
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {}
