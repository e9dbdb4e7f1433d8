// Stand-in for Minecraft's BannerBlock: a standing banner of one colour; placed plain (no rotation, no patterns, no block entity).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BannerBlock extends Block {
    public BannerBlock(net.minecraft.world.item.DyeColor color, BlockBehaviour.Properties p) { super(p); }
}
