// Stand-in for DataFixerUpper's MapCodec: reads and writes some named fields of a map; records are built from these.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Fields are read from and written to a plain Map keyed by field name, whereas DataFixerUpper's
 * MapCodec decodes from a MapLike, encodes into a RecordBuilder and also reports its keys. Nothing
 * here lists the keys a codec uses.
 */
public abstract class MapCodec<A> {
    /** Reads the value from the map's fields (keyed by name). */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields);

    /** Adds the value's fields to {@code out}. */
    public abstract <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> fields) { return self.decode(ops, fields).map(to); }
            @Override public <T> DataResult<Void> encode(S input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encode(from.apply(input), ops, out);
            }
        };
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields) { return DataResult.success(value.get()); }
            @Override public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) { return DataResult.success(null); }
        };
    }

    /** A codec for a whole map holding these fields. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStringMap(input).flatMap(fields -> self.decode(ops, fields)).map(a -> Pair.of(a, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                Map<String, T> out = new LinkedHashMap<>();
                DataResult<Void> written = self.encode(input, ops, out);
                if (written.isError()) return DataResult.error(() -> written.error().get().message());
                DataResult<T> result = DataResult.success(prefix.equals(ops.empty()) ? ops.emptyMap() : prefix);
                for (Map.Entry<String, T> e : out.entrySet()) {
                    result = result.flatMap(map -> ops.mergeToMap(map, ops.createString(e.getKey()), e.getValue()));
                }
                return result;
            }

            @Override public String toString() { return "MapCodec[" + self + "]"; }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + fields.keySet());
                return codec.parse(ops, value).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> DataResult<Void> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return codec.encodeStart(ops, input).map(v -> { out.put(name, v); return null; });
            }

            @Override public String toString() { return name + ": " + codec; }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null || value.equals(ops.empty())) return DataResult.success(Optional.empty());
                return codec.parse(ops, value).map(Optional::of).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> DataResult<Void> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                if (input.isEmpty()) return DataResult.success(null);
                return codec.encodeStart(ops, input.get()).map(v -> { out.put(name, v); return null; });
            }

            @Override public String toString() { return name + "?: " + codec; }
        };
    }
}
