/*
 * Value source that can be read now through get(), which returns an empty Optional when there is
 * no value, and watched for changes. Its derived observables come from map, filter, flatMap and
 * throttle. Disposing an observable releases its subscriptions, and observe returns a disposable
 * that ends one observer.
 */
package it.norlarel.sdk.internal.commons;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.annimon.stream.function.Supplier;

import java.util.concurrent.TimeUnit;

public interface Observable<T> extends Supplier<Optional<T>> , Disposable {

    Disposable observe(Consumer<T> observer);

    <K> Observable<K> map(Function<T, K> function);

    Observable<T> filter(Predicate<T> predicate);

    <K> Observable<K> flatMap(Function<T, Observable<K>> function);

    /**
     * Slows updates using the given scheduler, with the delay counted in timeUnit.
     */
    Observable<T> throttle(Scheduler scheduler, TimeUnit timeUnit, long delay);
}
