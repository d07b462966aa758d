/*
 * Observable whose value is fixed at construction and never changes. Because nothing is ever
 * emitted, observers are never called. map and filter return new fixed instances built from the
 * transformed Optional. flatMap goes through a Subject so that the inner observable's updates
 * still reach subscribers.
 */
package it.norlarel.sdk.internal.commons;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

import java.util.concurrent.TimeUnit;

public class FixedObservable<T> implements Observable<T> {

    private final Optional<T> value;

    public FixedObservable(T value) {
        // A null value becomes an empty Optional, so get() reports nothing.
        this.value = Optional.ofNullable(value);
    }

    public FixedObservable(Optional<T> value) {
        this.value = value;
    }

    @Override
    public Disposable observe(Consumer<T> observer) {
        // Nothing will ever change, so no subscription is kept.
        return Disposables.empty;
    }

    @Override
    public Optional<T> get() {
        return value;
    }

    @Override
    public <K> Observable<K> map(Function<T, K> function) {
        return new FixedObservable<>(value.map(function));
    }

    @Override
    public Observable<T> filter(Predicate<T> predicate) {
        return new FixedObservable<>(value.filter(predicate));
    }

    @Override
    public <K> Observable<K> flatMap(Function<T, Observable<K>> function) {
        // The inner observable can change, so the result has to be a live Subject rather than
        // another fixed value.
        return new Subject<T>(value).flatMap(function);
    }

    @Override
    public void dispose() {

    }

    @Override
    public Observable<T> throttle(Scheduler scheduler, TimeUnit timeUnit, long delay) {
        // With a single value that never changes there is nothing to throttle.
        return this;
    }
}
