/*
 * Declares promise helpers. whenTuple waits for two to four differently typed promises and yields
 * a typed tuple. delay produces a supplier's value after a time span. when waits for a list of
 * same-typed promises and yields their results as a list.
 */
package it.norlarel.sdk.internal.deferred;

import com.annimon.stream.function.Supplier;

import it.norlarel.sdk.internal.commons.Tuple;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdeferred.Promise;

public interface DeferredManagerExt {

    <A, B> Promise<Tuple.Tuple2<A, B>, ? extends Throwable, Void> whenTuple(Promise<A, ? extends Throwable, ?> a, Promise<B, ? extends Throwable, ?> b);

    <A, B, C> Promise<Tuple.Tuple3<A, B, C>, ? extends Throwable, Void> whenTuple(Promise<A, ? extends Throwable, ?> a, Promise<B, ? extends Throwable, ?> b, Promise<C, ? extends Throwable, ?> c);

    <A, B, C, D> Promise<Tuple.Tuple4<A, B, C, D>, ? extends Throwable, Void> whenTuple(Promise<A, ? extends Throwable, ?> a, Promise<B, ? extends Throwable, ?> b, Promise<C, ? extends Throwable, ?> c, Promise<D, ? extends Throwable, ?> d);

    <T> Promise<T, Throwable, Void> delay(Supplier<T> supplier, TimeUnit unit, long value);

    <T> Promise<T, Throwable, Void> delay(Supplier<T> supplier, long millis);

    <T> Promise<List<T>, Throwable, Void> when(List<Promise<T, Throwable, Void>> promises);

}
