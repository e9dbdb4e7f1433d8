// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a map codec for a record from its field codecs, getters and constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Instance.group goes up to only four fields here, while DataFixerUpper's RecordCodecBuilder
 * offers overloads for up to sixteen.
 */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {}

    /** Reads a part of the record from the map's fields. */
    private interface Reader<F> { <T> DataResult<F> read(DynamicOps<T> ops, Map<String, T> fields); }

    /** Writes the fields of a part of the record taken from the whole record. */
    private interface Writer<O> { <T> DataResult<Void> write(O input, DynamicOps<T> ops, Map<String, T> out); }

    private final Reader<F> reader;
    private final Writer<O> writer;

    private RecordCodecBuilder(Reader<F> reader, Writer<O> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) { return (RecordCodecBuilder<O, F>) box; }

    public static <O> Instance<O> instance() { return new Instance<>(); }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(new Reader<>() {
            public <T> DataResult<F> read(DynamicOps<T> ops, Map<String, T> fields) { return codec.decode(ops, fields); }
        }, new Writer<>() {
            public <T> DataResult<Void> write(O input, DynamicOps<T> ops, Map<String, T> out) { return codec.encode(getter.apply(input), ops, out); }
        });
    }

    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return new RecordCodecBuilder<>(new Reader<>() {
            public <T> DataResult<F> read(DynamicOps<T> ops, Map<String, T> fields) { return DataResult.success(value); }
        }, new Writer<>() {
            public <T> DataResult<Void> write(O input, DynamicOps<T> ops, Map<String, T> out) { return DataResult.success(null); }
        });
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) { return mapCodec(builder).codec(); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> built = unbox(builder.apply(instance()));
        return new MapCodec<>() {
            @Override public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> fields) { return built.reader.read(ops, fields); }
            @Override public <T> DataResult<Void> encode(O input, DynamicOps<T> ops, Map<String, T> out) { return built.writer.write(input, ops, out); }
        };
    }

    private static <O> Writer<O> both(Writer<O> first, Writer<O> second) {
        return new Writer<>() {
            public <T> DataResult<Void> write(O input, DynamicOps<T> ops, Map<String, T> out) {
                return first.write(input, ops, out).flatMap(v -> second.write(input, ops, out));
            }
        };
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {}

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) { return new Products.P1<>(t1); }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                                                                            App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <A> App<RecordCodecBuilder.Mu<O>, A> point(A value) { return RecordCodecBuilder.point(value); }

        @Override
        public <A, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super A, ? extends R> function, App<RecordCodecBuilder.Mu<O>, A> a) {
            RecordCodecBuilder<O, A> ra = unbox(a);
            return new RecordCodecBuilder<O, R>(new Reader<>() {
                public <T> DataResult<R> read(DynamicOps<T> ops, Map<String, T> fields) { return ra.reader.read(ops, fields).map(function); }
            }, ra.writer);
        }

        @Override
        public <A, B, R> App<RecordCodecBuilder.Mu<O>, R> ap2(BiFunction<A, B, R> function,
                                                             App<RecordCodecBuilder.Mu<O>, A> a, App<RecordCodecBuilder.Mu<O>, B> b) {
            RecordCodecBuilder<O, A> ra = unbox(a);
            RecordCodecBuilder<O, B> rb = unbox(b);
            return new RecordCodecBuilder<O, R>(new Reader<>() {
                public <T> DataResult<R> read(DynamicOps<T> ops, Map<String, T> fields) {
                    // Fields are read one after another through flatMap. If the first field fails
                    // without a partial value, the second is never read and only the first error
                    // is reported. DataFixerUpper's RecordCodecBuilder decodes both fields and
                    // joins both errors.
                    return ra.reader.read(ops, fields).flatMap(x -> rb.reader.read(ops, fields).map(y -> function.apply(x, y)));
                }
            }, both(ra.writer, rb.writer));
        }

        @Override
        public <A, B, C, R> App<RecordCodecBuilder.Mu<O>, R> ap3(Function3<A, B, C, R> function, App<RecordCodecBuilder.Mu<O>, A> a,
                                                                App<RecordCodecBuilder.Mu<O>, B> b, App<RecordCodecBuilder.Mu<O>, C> c) {
            App<RecordCodecBuilder.Mu<O>, Function<C, R>> ab = ap2((x, y) -> z -> function.apply(x, y, z), a, b);
            return ap2(Function::apply, ab, c);
        }

        @Override
        public <A, B, C, D, R> App<RecordCodecBuilder.Mu<O>, R> ap4(Function4<A, B, C, D, R> function, App<RecordCodecBuilder.Mu<O>, A> a,
                                                                   App<RecordCodecBuilder.Mu<O>, B> b, App<RecordCodecBuilder.Mu<O>, C> c,
                                                                   App<RecordCodecBuilder.Mu<O>, D> d) {
            App<RecordCodecBuilder.Mu<O>, Function<D, R>> abc = ap3((x, y, z) -> w -> function.apply(x, y, z, w), a, b, c);
            return ap2(Function::apply, abc, d);
        }
    }
}
