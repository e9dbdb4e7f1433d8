// Stand-in for Minecraft's PalettedContainer: a snapshot of a section's values (no palette compression).
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final List<T> values;

    public PalettedContainer(List<T> values) { this.values = values; }

    public boolean m_63109_(Predicate<T> test) { return values.stream().anyMatch(test); }
    public boolean maybeHas(Predicate<T> test) { return m_63109_(test); }
}
