// Stand-in for DataFixerUpper's DynamicOps: builds and reads one serialized format (numbers, strings, booleans, lists, maps).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Holds only part of DataFixerUpper's DynamicOps. It has no MapLike-based map reading, no
 * listBuilder or mapBuilder, and no compressMaps.
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number number);
    T createBoolean(boolean value);
    T createString(String value);
    T createList(Stream<T> input);
    T createMap(Map<T, T> map);

    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
    DataResult<T> mergeToList(T list, T value);
    DataResult<T> mergeToMap(T map, T key, T value);

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    default T createByte(byte value) { return createNumeric(value); }
    default T createShort(short value) { return createNumeric(value); }
    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }
    default T emptyMap() { return createMap(Map.of()); }
    default T emptyList() { return createList(Stream.empty()); }

    /** A primitive may only be written where nothing was written yet. */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (!prefix.equals(empty())) return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
        return DataResult.success(value);
    }

    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(entries -> {
            for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                if (getStringValue(entry.getFirst()).result().filter(key::equals).isPresent()) return DataResult.success(entry.getSecond());
            }
            return DataResult.error(() -> "No element " + key + " in the map " + input);
        });
    }

    /** The entries of a map keyed by their string keys, in order. */
    default DataResult<Map<String, T>> getStringMap(T input) {
        return getMapValues(input).flatMap(entries -> {
            Map<String, T> out = new LinkedHashMap<>();
            for (Pair<T, T> entry : (Iterable<Pair<T, T>>) entries::iterator) {
                DataResult<String> key = getStringValue(entry.getFirst());
                if (key.result().isEmpty()) return DataResult.error(() -> "Map key is not a string: " + entry.getFirst());
                out.put(key.result().get(), entry.getSecond());
            }
            return DataResult.success(out);
        });
    }

    /**
     * Returns the elements as a List, whereas DataFixerUpper's getList returns a consumer that
     * hands each element to a consumer given to it.
     */
    default DataResult<List<T>> getList(T input) { return getStream(input).map(Stream::toList); }
}
