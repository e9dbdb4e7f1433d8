// Stand-in for DataFixerUpper's Codec: encodes and decodes values through DynamicOps; primitives, ranges, units, lists, maps, fields, xmap and dispatch.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> extends Encoder<A>, Decoder<A> {

    /** A codec for a single value that reads and writes it whole. */
    interface Primitive<A> extends Codec<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
        <T> T write(DynamicOps<T> ops, A value);

        @Override default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return read(ops, input).map(a -> Pair.of(a, ops.empty())); }
        @Override default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return ops.mergeToPrimitive(prefix, write(ops, input)); }
    }

    static <A> Primitive<A> primitive(String name, ReadFn<A> read, WriteFn<A> write) {
        return new Primitive<>() {
            @Override public <T> DataResult<A> read(DynamicOps<T> ops, T input) { return read.read(ops, input); }
            @Override public <T> T write(DynamicOps<T> ops, A value) { return write.write(ops, value); }
            @Override public String toString() { return name; }
        };
    }

    interface ReadFn<A> { <T> DataResult<A> read(DynamicOps<T> ops, T input); }
    interface WriteFn<A> { <T> T write(DynamicOps<T> ops, A value); }

    Primitive<Boolean> BOOL = primitive("Bool", new ReadFn<>() {
        public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) { return ops.getBooleanValue(input); }
    }, new WriteFn<>() { public <T> T write(DynamicOps<T> ops, Boolean v) { return ops.createBoolean(v); } });
    Primitive<Integer> INT = primitive("Int", new ReadFn<>() {
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::intValue); }
    }, new WriteFn<>() { public <T> T write(DynamicOps<T> ops, Integer v) { return ops.createInt(v); } });
    Primitive<Float> FLOAT = primitive("Float", new ReadFn<>() {
        public <T> DataResult<Float> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::floatValue); }
    }, new WriteFn<>() { public <T> T write(DynamicOps<T> ops, Float v) { return ops.createFloat(v); } });
    Primitive<Double> DOUBLE = primitive("Double", new ReadFn<>() {
        public <T> DataResult<Double> read(DynamicOps<T> ops, T input) { return ops.getNumberValue(input).map(Number::doubleValue); }
    }, new WriteFn<>() { public <T> T write(DynamicOps<T> ops, Double v) { return ops.createDouble(v); } });
    Primitive<String> STRING = primitive("String", new ReadFn<>() {
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) { return ops.getStringValue(input); }
    }, new WriteFn<>() { public <T> T write(DynamicOps<T> ops, String v) { return ops.createString(v); } });

    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return encoder.encode(input, ops, prefix); }
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return decoder.decode(ops, input); }
        };
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }
    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value).codec(); }

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0 ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]", value);
    }

    static Codec<Integer> intRange(int min, int max) { Function<Integer, DataResult<Integer>> c = checkRange(min, max); return INT.flatXmap(c, c); }
    static Codec<Float> floatRange(float min, float max) { Function<Float, DataResult<Float>> c = checkRange(min, max); return FLOAT.flatXmap(c, c); }
    static Codec<Double> doubleRange(double min, double max) { Function<Double, DataResult<Double>> c = checkRange(min, max); return DOUBLE.flatXmap(c, c); }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T element : (Iterable<T>) stream::iterator) {
                        DataResult<A> r = self.parse(ops, element);
                        // Decoding stops at the first bad element and returns its error with no
                        // partial result, while DataFixerUpper's list codec keeps decoding the
                        // rest and returns the good elements as a partial result.
                        if (r.isError()) return DataResult.error(() -> r.error().get().message());
                        out.add(r.result().get());
                    }
                    // The leftover is the whole input here, where DataFixerUpper's list codec
                    // gives a list of the elements that failed to decode.
                    return DataResult.success(Pair.of(List.copyOf(out), input));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                DataResult<T> result = DataResult.success(prefix.equals(ops.empty()) ? ops.emptyList() : prefix);
                for (A element : input) {
                    // Once an element fails, flatMap skips every later element and the error comes
                    // back alone, unlike the library, which encodes each element and joins their
                    // errors.
                    result = result.flatMap(list -> self.encodeStart(ops, element).flatMap(v -> ops.mergeToList(list, v)));
                }
                return result;
            }

            @Override public String toString() { return "List[" + self + "]"; }
        };
    }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }
    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this); }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    @SuppressWarnings("unchecked")
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override public String toString() { return self.toString(); }
        };
    }

    /** A map codec whose "type" field names the kind, and the rest of the map is read by that kind's codec. */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
                                  Function<? super A, ? extends Codec<? extends E>> codec) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
                return ops.get(input, typeKey).flatMap(t -> self.parse(ops, t)).flatMap(kind ->
                        ((Codec<E>) codec.apply(kind)).decode(ops, input));
            }

            @Override
            public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                A kind = type.apply(input);
                // Whatever the kind's codec writes is taken as a map and the type key is merged
                // into it, and decoding hands the whole input to that codec. DataFixerUpper's key
                // dispatch does this only when the kind's codec is map-based, and otherwise puts
                // the kind's value under a separate "value" key and reads it back from there.
                return ((Codec<E>) codec.apply(kind)).encode(input, ops, prefix).flatMap(map ->
                        self.encodeStart(ops, kind).flatMap(k -> ops.mergeToMap(map, ops.createString(typeKey), k)));
            }
        };
    }
}
