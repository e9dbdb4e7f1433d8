// Stand-in's own table of loot condition codecs by their "condition" name (Forge reads conditions with the game's serializers); forge:loot_table_id is built in, vanilla conditions can be added with register.
package net.minecraftforge.common.loot;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class LootConditionCodecs {
    private static final Map<String, Codec<? extends LootItemCondition>> CODECS = new ConcurrentHashMap<>();

    static {
        register("forge:loot_table_id", LootTableIdCondition.CODEC);
    }

    private LootConditionCodecs() {}

    public static void register(String name, Codec<? extends LootItemCondition> codec) { CODECS.put(name, codec); }

    /** Reads a list of condition objects, each naming its kind under "condition". */
    public static final Codec<LootItemCondition[]> ARRAY_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<LootItemCondition[], T>> decode(DynamicOps<T> ops, T input) {
            return ops.getList(input).flatMap(elements -> {
                List<LootItemCondition> out = new ArrayList<>();
                for (T e : elements) {
                    DataResult<String> name = ops.get(e, "condition").flatMap(ops::getStringValue);
                    if (name.result().isEmpty()) return DataResult.error(() -> "Loot condition without a \"condition\" name: " + e);
                    String n = name.result().get().contains(":") ? name.result().get() : "minecraft:" + name.result().get();
                    Codec<? extends LootItemCondition> codec = CODECS.get(n);
                    if (codec == null) return DataResult.error(() -> "Unknown loot condition: " + n);
                    DataResult<? extends LootItemCondition> c = codec.parse(ops, e);
                    if (c.result().isEmpty()) return DataResult.error(() -> "Bad loot condition " + n + ": " + c);
                    out.add(c.result().get());
                }
                return DataResult.success(Pair.of(out.toArray(new LootItemCondition[0]), ops.empty()));
            });
        }

        @Override
        public <T> DataResult<T> encode(LootItemCondition[] input, DynamicOps<T> ops, T prefix) {
            // Encoding always fails here. Any record codec built on this one, such as
            // LootModifier's "conditions" field, can read modifiers but cannot write them back,
            // which Forge's condition codec can do.
            return DataResult.error(() -> "Encoding loot conditions is not supported by the stand-in");
        }
    };

    /** A codec built on first use (the modifier registry is filled after class loading). */
    static <A> Codec<A> lazy(Supplier<Codec<A>> supplier) {
        return new Codec<>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) codec = supplier.get();
                return codec;
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return get().decode(ops, input); }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return get().encode(input, ops, prefix); }
        };
    }
}
