// Stand-in for Minecraft's LootContext: one loot roll's params, random source and table lookup (plus Forge's queried table id).
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final LootDataManager resolver;
    private ResourceLocation queriedLootTableId;

    LootContext(LootParams params, RandomSource random, LootDataManager resolver) { this.params = params; this.random = random; this.resolver = resolver; }

    public RandomSource m_230907_() { return random; }
    public ServerLevel m_78952_() { return params.m_287258_(); }
    public LootDataManager m_278643_() { return resolver; }
    public float m_78945_() { return params.m_287182_(); }
    public <T> T m_165124_(LootContextParam<T> p) { return params.m_287159_(p); }

    /** Forge: the id of the loot table being rolled (set before the global loot modifiers run); forge:unknown_loot_table when none. */
    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId == null ? net.minecraftforge.common.loot.LootTableIdCondition.UNKNOWN_LOOT_TABLE : queriedLootTableId; }
    public void setQueriedLootTableId(ResourceLocation id) { queriedLootTableId = id; }

    public static class Builder {
        private final LootParams params;
        private RandomSource random;

        public Builder(LootParams params) { this.params = params; }

        public Builder m_78965_(long seed) { if (seed != 0L) random = RandomSource.m_216335_(seed); return this; }
        public LootContext m_287259_(ResourceLocation table) {
            ServerLevel level = params.m_287258_();
            // The table id is ignored, so without a seed the level's general random source is
            // used; Minecraft instead draws from the level's random sequence for that id when one
            // is given.
            RandomSource r = random != null ? random : level.m_213780_();
            return new LootContext(params, r, level.m_7654_().m_278653_());
        }
    }
}
