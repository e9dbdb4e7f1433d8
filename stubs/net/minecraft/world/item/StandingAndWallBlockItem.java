// Stand-in for Minecraft's StandingAndWallBlockItem: a block item with a second (wall) block; places the standing block.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

public class StandingAndWallBlockItem extends BlockItem {
    protected final Block f_43246_;
    private final Direction attachmentDirection;

    public StandingAndWallBlockItem(Block standing, Block wall, Properties props, Direction attachment) {
        super(standing, props);
        this.f_43246_ = wall;
        this.attachmentDirection = attachment;
        f_41373_.put(wall, this);
    }
}
