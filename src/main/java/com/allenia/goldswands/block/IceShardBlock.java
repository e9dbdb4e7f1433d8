package com.allenia.goldswands.block;

import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A shard of ice that grows, points and breaks like pointed dripstone: columns are built tip to
 * base with the same thickness stages, pointing up from the ground or down from a ceiling.
 */
public class IceShardBlock extends PointedDripstoneBlock {

    public static final DirectionProperty TIP_DIRECTION = PointedDripstoneBlock.f_154009_;
    public static final EnumProperty<DripstoneThickness> THICKNESS = PointedDripstoneBlock.f_154010_;

    public IceShardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
