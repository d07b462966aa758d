/*
 * Builds a filtered Cartesian product of two sequences: every element of the first is paired with
 * every element of the second as a Tuple2, and only the pairs that pass the predicate are kept.
 * The overloads that take a Stream collect it into a list first and then delegate to the Iterable
 * version.
 */
package it.norlarel.sdk.internal.commons;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;

public class Streams
{
    public static <T, K> Stream<Tuple.Tuple2<T, K>> join(Iterable<T> a, Iterable<K> b, Predicate<Tuple.Tuple2<T, K>> predicate)
    {
        return Stream.of(a)
                .flatMap(key ->
                {
                    // The second sequence is iterated once for each element of a, which a
                    // single-use stream could not allow; with 2 and 3 elements this gives 6
                    // candidate pairs.
                    return Stream.of(b)
                            .map(key2 -> new Tuple.Tuple2<>(key, key2));
                })
                .filter(predicate);
    }

    public static <T, K> Stream<Tuple.Tuple2<T, K>> join(Stream<T> a, Iterable<K> b, Predicate<Tuple.Tuple2<T, K>> predicate)
    {
        return join(a.collect(Collectors.toList()), b, predicate);
    }

    public static <T, K> Stream<Tuple.Tuple2<T, K>> join(Iterable<T> a, Stream<K> b, Predicate<Tuple.Tuple2<T, K>> predicate)
    {
        return join(a, b.collect(Collectors.toList()), predicate);
    }

    public static <T, K> Stream<Tuple.Tuple2<T, K>> join(Stream<T> a, Stream<K> b, Predicate<Tuple.Tuple2<T, K>> predicate)
    {
        return join(a.collect(Collectors.toList()), b.collect(Collectors.toList()), predicate);
    }
}
