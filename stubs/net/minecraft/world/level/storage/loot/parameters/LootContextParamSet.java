// Stand-in for Minecraft's LootContextParamSet: which loot context keys are required and which are allowed.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.LinkedHashSet;
import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required, all;

    LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        Set<LootContextParam<?>> a = new LinkedHashSet<>(required);
        a.addAll(optional);
        this.all = Set.copyOf(a);
    }

    public Set<LootContextParam<?>> m_81394_() { return required; }
    public boolean m_81395_(LootContextParam<?> p) { return all.contains(p); }

    public static class Builder {
        private final Set<LootContextParam<?>> required = new LinkedHashSet<>(), optional = new LinkedHashSet<>();
        /**
         * A key that is marked both required and optional stays required here, while Minecraft's
         * builder throws IllegalArgumentException.
         */
        public Builder m_81406_(LootContextParam<?> p) { optional.remove(p); required.add(p); return this; }
        public Builder m_81408_(LootContextParam<?> p) { if (!required.contains(p)) optional.add(p); return this; }
        public LootContextParamSet m_81405_() { return new LootContextParamSet(required, optional); }
    }
}
