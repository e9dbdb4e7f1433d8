// Stand-in for Minecraft's TreeDecorator: decorates a grown tree through a context of its logs and leaves (trees are not grown here, so nothing calls it).
package net.minecraft.world.level.levelgen.feature.treedecorators;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Decorators get a context that writes through the given setter and reads air through the level.
 */
public abstract class TreeDecorator {
    protected abstract TreeDecoratorType<?> m_6663_();
    public abstract void m_214187_(Context context);

    public static final class Context {
        private final LevelSimulatedReader level;
        private final BiConsumer<BlockPos, BlockState> setter;
        private final RandomSource random;
        private final ObjectArrayList<BlockPos> logs, leaves, roots;

        public Context(LevelSimulatedReader level, BiConsumer<BlockPos, BlockState> setter, RandomSource random, java.util.Set<BlockPos> logs, java.util.Set<BlockPos> leaves, java.util.Set<BlockPos> roots) {
            this.level = level; this.setter = setter; this.random = random;
            // Unlike Minecraft, which sorts these lists by height, they keep the sets' iteration
            // order; only logs get an accessor here.
            this.logs = new ObjectArrayList<>(logs); this.leaves = new ObjectArrayList<>(leaves); this.roots = new ObjectArrayList<>(roots);
        }

        public void m_226061_(BlockPos pos, BlockState state) { setter.accept(pos, state); }
        public boolean m_226059_(BlockPos pos) { return level.m_7433_(pos, BlockState::m_60795_); }
        public RandomSource m_226067_() { return random; }
        public ObjectArrayList<BlockPos> m_226068_() { return logs; }
    }
}
