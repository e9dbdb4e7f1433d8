// Stand-in for Minecraft's LootParams: the level, context values and luck a loot roll gets, checked against a parameter set.
package net.minecraft.world.level.storage.loot;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) { this.level = level; this.params = params; this.luck = luck; }

    public ServerLevel m_287258_() { return level; }
    public boolean m_287249_(LootContextParam<?> p) { return params.containsKey(p); }
    @SuppressWarnings("unchecked") public <T> T m_287261_(LootContextParam<T> p) {
        T v = (T) params.get(p);
        if (v == null) throw new NoSuchElementException(p.toString());
        return v;
    }
    @SuppressWarnings("unchecked") public <T> T m_287159_(LootContextParam<T> p) { return (T) params.get(p); }
    public float m_287182_() { return luck; }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new IdentityHashMap<>();
        private float luck;

        public Builder(ServerLevel level) { this.level = level; }

        public ServerLevel m_287258_() { return level; }
        public <T> Builder m_287286_(LootContextParam<T> p, T value) { params.put(p, value); return this; }
        public <T> Builder m_287289_(LootContextParam<T> p, T value) { if (value == null) params.remove(p); else params.put(p, value); return this; }
        public Builder m_287239_(float luck) { this.luck = luck; return this; }

        /** Checks the values against the set: every required one present, none outside it. */
        public LootParams m_287235_(LootContextParamSet set) {
            // Each loop stops at the first offender, so the message names one parameter;
            // Minecraft's builder takes the set difference and names every offending parameter at
            // once.
            for (LootContextParam<?> p : params.keySet())
                if (!set.m_81395_(p)) throw new IllegalArgumentException("Parameters not allowed in this parameter set: " + p);
            for (LootContextParam<?> p : set.m_81394_())
                if (!params.containsKey(p)) throw new IllegalArgumentException("Missing required parameters: " + p);
            return new LootParams(level, new IdentityHashMap<>(params), luck);
        }
    }
}
