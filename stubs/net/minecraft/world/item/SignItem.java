// Stand-in for Minecraft's SignItem: a standing/wall block item for signs; no sign editing screen.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

public class SignItem extends StandingAndWallBlockItem {
    public SignItem(Properties props, Block standing, Block wall) { super(standing, wall, props, Direction.DOWN); }
    public SignItem(Properties props, Block standing, Block wall, Direction attachment) { super(standing, wall, props, attachment); }
}
