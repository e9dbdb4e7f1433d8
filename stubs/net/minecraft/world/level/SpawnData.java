// Stand-in for Minecraft's SpawnData: the entity NBT a spawner makes and its optional light limits; its codec reads and writes NBT (through NbtOps only).
package net.minecraft.world.level;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.InclusiveRange;

public record SpawnData(CompoundTag f_186559_, Optional<CustomSpawnRules> f_186560_) {
    public static final Codec<SpawnData> CODEC = new Codec<>() {
        @SuppressWarnings("unchecked")
        @Override public <T> DataResult<T> encode(SpawnData data, DynamicOps<T> ops, T prefix) {
            if (!(ops instanceof NbtOps)) return DataResult.error(() -> "SpawnData is written as NBT only");
            CompoundTag out = new CompoundTag();
            out.m_128365_("entity", data.f_186559_().m_6426_());
            data.f_186560_().ifPresent(r -> {
                CompoundTag rules = new CompoundTag();
                rules.m_128365_("block_light_limit", range(r.f_186579_()));
                rules.m_128365_("sky_light_limit", range(r.f_186580_()));
                out.m_128365_("custom_spawn_rules", rules);
            });
            return DataResult.success((T) out);
        }
        @Override public <T> DataResult<Pair<SpawnData, T>> decode(DynamicOps<T> ops, T input) {
            if (!(input instanceof CompoundTag tag)) return DataResult.error(() -> "Not a compound: " + input);
            Optional<CustomSpawnRules> rules = Optional.empty();
            if (tag.m_128425_("custom_spawn_rules", 10)) {
                CompoundTag r = tag.m_128469_("custom_spawn_rules");
                // The light limits are not checked to lie within 0 to 15 here, unlike the game's
                // codec, which rejects values outside that range.
                rules = Optional.of(new CustomSpawnRules(readRange(r, "block_light_limit"), readRange(r, "sky_light_limit")));
            }
            // A missing entity entry decodes as an empty compound in this stub, unlike the game's
            // codec, which fails without it.
            return DataResult.success(Pair.of(new SpawnData(tag.m_128469_("entity"), rules), ops.empty()));
        }
    };

    private static Tag range(InclusiveRange<Integer> r) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("min_inclusive", r.f_184562_());
        t.m_128405_("max_inclusive", r.f_184563_());
        return t;
    }
    private static InclusiveRange<Integer> readRange(CompoundTag tag, String key) {
        if (tag.m_128425_(key, 99)) { int v = tag.m_128451_(key); return new InclusiveRange<>(v, v); }
        CompoundTag t = tag.m_128469_(key);
        return new InclusiveRange<>(t.m_128425_("min_inclusive", 99) ? t.m_128451_("min_inclusive") : 0, t.m_128425_("max_inclusive", 99) ? t.m_128451_("max_inclusive") : 15);
    }


    public record CustomSpawnRules(InclusiveRange<Integer> f_186579_, InclusiveRange<Integer> f_186580_) {}
}
