// Stand-in for DataFixerUpper's DataResult: a decoded/encoded value, or an error message with an optional partial value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Unlike DataFixerUpper's DataResult, this stub carries no Lifecycle. It also lacks combinators
 * such as apply2 and promotePartial, so every result is just a value or an error message with an
 * optional partial value.
 */
public final class DataResult<R> {
    public static final class PartialResult<R> {
        private final Supplier<String> message;
        private final Optional<R> partialResult;

        PartialResult(Supplier<String> message, Optional<R> partialResult) {
            this.message = message;
            this.partialResult = partialResult;
        }

        public String message() { return message.get(); }
        public Optional<R> partialResult() { return partialResult; }
        @Override public String toString() { return "DataResult.Error['" + message() + "']"; }
    }

    private final R result;
    private final PartialResult<R> error;

    private DataResult(R result, PartialResult<R> error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, new PartialResult<>(message, Optional.empty())); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(null, new PartialResult<>(message, Optional.ofNullable(partial)));
    }

    public Either<R, PartialResult<R>> get() { return error == null ? Either.left(result) : Either.right(error); }
    public Optional<R> result() { return error == null ? Optional.ofNullable(result) : Optional.empty(); }
    public Optional<PartialResult<R>> error() { return Optional.ofNullable(error); }
    public boolean isSuccess() { return error == null; }
    public boolean isError() { return error != null; }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) return Optional.ofNullable(result);
        onError.accept(error.message());
        return error.partialResult();
    }

    public R getOrThrow(boolean allowPartial, Consumer<String> onError) {
        if (error == null) return result;
        String message = error.message();
        onError.accept(message);
        if (allowPartial && error.partialResult().isPresent()) return error.partialResult().get();
        throw new RuntimeException(message);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (error == null) return success(function.apply(result));
        return new DataResult<>(null, new PartialResult<>(error.message, error.partialResult.map(function)));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (error == null) return function.apply(result);
        if (error.partialResult.isEmpty()) return error(error.message);
        DataResult<T> next = function.apply(error.partialResult.get());
        Supplier<String> message = next.error == null ? error.message : () -> error.message() + "; " + next.error.message();
        Optional<T> partial = next.error == null ? Optional.ofNullable(next.result) : next.error.partialResult;
        return new DataResult<>(null, new PartialResult<>(message, partial));
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        if (error == null) return this;
        return new DataResult<>(null, new PartialResult<>(() -> function.apply(error.message()), error.partialResult));
    }

    @Override public String toString() { return error == null ? "DataResult.Success[" + result + "]" : error.toString(); }
}
