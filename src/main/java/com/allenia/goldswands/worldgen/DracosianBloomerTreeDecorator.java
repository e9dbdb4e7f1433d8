/*
 * Plants a two-block DRACOSIAN_BLOOMER beside the lowest position of a generated tree, with the
 * chance set by probability, which the codec limits to 0..1. It tries the four horizontal sides
 * starting from a random one and uses the first whose spot and the spot above are air and the spot
 * below is not.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;

public class DracosianBloomerTreeDecorator extends TreeDecorator {
    public static final Codec<DracosianBloomerTreeDecorator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.floatRange(0.0F, 1.0F).fieldOf("probability").forGetter(d -> d.probability)
    ).apply(instance, DracosianBloomerTreeDecorator::new));

    private final float probability;

    public DracosianBloomerTreeDecorator(float probability) {
        this.probability = probability;
    }

    @Override
    protected TreeDecoratorType<?> m_6663_() {
        return ModTreeDecoratorTypes.DRACOSIAN_BLOOMER.get();
    }

    @Override
    public void m_214187_(Context context) {
        if (context.m_226068_().isEmpty()) return;
        // Goes on only when a random float falls below probability; 0.25 passes about one tree in
        // four.
        if (context.m_226067_().m_188501_() >= this.probability) return;

        // Takes the lowest position, with the first listed winning ties.
        BlockPos base = context.m_226068_().get(0);
        for (BlockPos pos : context.m_226068_()) {
            if (pos.m_123342_() < base.m_123342_()) {
                base = pos;
            }
        }

        Direction[] directions = Direction.Plane.HORIZONTAL.m_122557_().toArray(Direction[]::new);
        int startIndex = context.m_226067_().m_188503_(directions.length);

        // The modulo visits each direction once from startIndex; start 2 gives order 2, 3, 0, 1.
        for (int i = 0; i < directions.length; i++) {
            Direction direction = directions[(startIndex + i) % directions.length];
            BlockPos placementPos = base.m_121945_(direction);

            if (!context.m_226059_(placementPos) || !context.m_226059_(placementPos.m_7494_()) || context.m_226059_(placementPos.m_7495_())) {
                continue;
            }

            // Lower half, then upper half, then returns, so at most one plant is placed.
            context.m_226061_(placementPos, ModBlocks.DRACOSIAN_BLOOMER.get().m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER));
            context.m_226061_(placementPos.m_7494_(), ModBlocks.DRACOSIAN_BLOOMER.get().m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER));
            return;
        }
    }
}
