// Stand-in for DataFixerUpper's Applicative: combines up to four boxed values with a function (only the arities record codecs use).
package com.mojang.datafixers.kinds;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu {}

    <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> a);

    <A, B, R> App<F, R> ap2(BiFunction<A, B, R> function, App<F, A> a, App<F, B> b);

    <A, B, C, R> App<F, R> ap3(Function3<A, B, C, R> function, App<F, A> a, App<F, B> b, App<F, C> c);

    <A, B, C, D, R> App<F, R> ap4(Function4<A, B, C, D, R> function, App<F, A> a, App<F, B> b, App<F, C> c, App<F, D> d);
}
