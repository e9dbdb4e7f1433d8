// Stand-in for Minecraft's BannerItem: a standing/wall block item for banners; no pattern tooltip.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BannerItem extends StandingAndWallBlockItem {
    public BannerItem(Block standing, Block wall, Properties props) { super(standing, wall, props, net.minecraft.core.Direction.DOWN); }
}
