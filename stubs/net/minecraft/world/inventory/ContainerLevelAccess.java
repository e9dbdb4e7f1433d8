// Stand-in for Minecraft's ContainerLevelAccess: the level and block position a menu was opened at (or none).
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    ContainerLevelAccess f_39287_ = new ContainerLevelAccess() {
        @Override public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> fn) { return Optional.empty(); }
    };

    static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            // This stub wraps a null result as an empty Optional; Minecraft's version uses
            // Optional.of, which throws on null.
            @Override public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> fn) { return Optional.ofNullable(fn.apply(level, pos)); }
        };
    }
    static ContainerLevelAccess create(Level level, BlockPos pos) { return m_39289_(level, pos); }

    <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> fn);

    default <T> T m_39299_(BiFunction<Level, BlockPos, T> fn, T fallback) { return m_6721_(fn).orElse(fallback); }
    default void m_39292_(BiConsumer<Level, BlockPos> action) { m_6721_((l, p) -> { action.accept(l, p); return Optional.empty(); }); }
    default void execute(BiConsumer<Level, BlockPos> action) { m_39292_(action); }
}
