/*
 * Exposes a promise's eventual result as an observable. A Subject is created along with the
 * observable, and the promise's done callback pushes the resolved value into it. Every read,
 * subscription and operator is then delegated to that subject. A rejected promise never reaches
 * the subject, so its value stays as it was created. Disposing affects only the subject; the
 * promise keeps running, and its later result still goes into the disposed subject.
 */
package it.norlarel.sdk.internal.commons;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

import java.util.concurrent.TimeUnit;

import org.jdeferred.Promise;

public class PromiseObservable<T> implements Observable<T> {

    private final Promise<T, ?, ?> promise;
    private final Subject<T> subject;

    public PromiseObservable(Promise<T, ?, ?> promise) {
        this.promise = promise;
        this.subject = new Subject<>();
        // This callback is registered in the constructor, so it also fires for a promise that has
        // already resolved.
        this.promise.done(value -> {
            subject.set(value);
        });
    }

    @Override
    public Disposable observe(Consumer<T> observer) {
        return subject.observe(observer);
    }

    @Override
    public Optional<T> get() {
        return subject.get();
    }

    @Override
    public <K> Observable<K> map(Function<T, K> function) {
        return subject.map(function);
    }

    @Override
    public Observable<T> filter(Predicate<T> predicate) {
        return subject.filter(predicate);
    }

    @Override
    public <K> Observable<K> flatMap(Function<T, Observable<K>> function) {
        return subject.flatMap(function);
    }

    @Override
    public Observable<T> throttle(Scheduler scheduler, TimeUnit timeUnit, long delay) {
        return subject.throttle(scheduler, timeUnit, delay);
    }

    @Override
    public void dispose() {
        subject.dispose();
    }
}
