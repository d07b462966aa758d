/*
 * Holds an optional current value and pushes each non-empty value set on it to registered
 * consumers, and also delivers the current value to each newly registered consumer. map, filter,
 * flatMap and throttle build derived subjects fed by subscriptions to this one. Those
 * subscriptions are held either in this subject's CollectionDisposable or in a disposable owned by
 * the derived subject, so disposing releases them. Registration changes lock the observers list,
 * while value reads and writes lock the subject itself.
 */
package it.norlarel.sdk.internal.commons;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.internal.commons.Tuple.Tuple2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Subject<T> implements Observable<T>
{
    /**
     * Each entry pairs a consumer with the Disposable that unregisters it; entries are matched by
     * reference identity, so a given consumer is registered at most once.
     */
    private final List<Tuple2<Consumer<T>, Disposable>> observers;

    private Optional<T> value;
    /**
     * Collects the subscriptions this subject owns; dispose releases all of them.
     */
    private CollectionDisposable disposable;

    // constructor
    public Subject()
    {
        observers = new ArrayList<>();
        value = Optional.empty();
        disposable = new CollectionDisposable();
    }

    // constructor
    public Subject(T value)
    {
        observers = new ArrayList<>();
        this.value = Optional.ofNullable(value);
        disposable = new CollectionDisposable();
    }

    // constructor
    public Subject(Optional<T> value)
    {
        observers = new ArrayList<>();
        this.value = value;
        disposable = new CollectionDisposable();
    }

    // constructor
    private Subject(Optional<T> value, Disposable disposable)
    {
        // The passed disposable becomes owned by the new subject, so disposing a derived subject
        // also drops its subscription to its source.
        observers = new ArrayList<>();
        this.value = value;
        this.disposable = new CollectionDisposable();
        this.disposable.add(disposable);
    }

    // observer
    @Override
    public Disposable observe(Consumer<T> f)
    {
        // A null consumer registers nothing and gets Disposables.empty back.
        Disposable result = Disposables.empty;

        // The current value is delivered outside the lock and only on a first registration;
        // calling observe again with the same consumer returns the earlier Disposable without
        // emitting again.
        if (f != null)
        {
            boolean isNewRegistration = false;
            Tuple2<Boolean, Disposable> registration;

            // Lookup and insertion share one lock, so two concurrent calls with the same consumer
            // cannot both add it.
            synchronized (observers)
            {
                // reuse the existing registration of the same consumer, otherwise register a new one
                registration = Stream.of(observers)
                    .filter(i -> i.first == f)
                    .findFirst()
                    .map(i -> new Tuple2<>(false, i.second))
                    .orElseGet(() -> new Tuple2<>(true, createDisposable(f)));

                isNewRegistration = registration.first;
                result = registration.second;

                if (isNewRegistration)
                    observers.add(new Tuple2<>(f, result));
            }

            // emit
            if (isNewRegistration)
                syncGet().executeIfPresent(f);
        }

        return result;
    }

    // set
    public void set(T value)
    {
        // The value is stored before notifying, so observers calling get see the new value;
        // setting null stores an empty Optional and notifies nobody.
        syncSet(value);
        notifyObservers();
    }

    // get
    @Override
    public Optional<T> get()
    {
        return syncGet();
    }

    // flat map
    @Override
    public <K> Observable<K> flatMap(Function<T, Observable<K>> f)
    {
        SingletonDisposable disposable = new SingletonDisposable();

        Subject<K> subject = new Subject<>(Optional.empty(), disposable);

        // The subscription to each inner observable is pushed into the derived subject's own
        // disposable, while the subscription to this subject is kept in this subject's collection.
        this.disposable.add(observe(value -> disposable.push(f.apply(value).observe(value2 -> subject.set(value2)))));

        return subject;
    }

    // map
    @Override
    public <K> Observable<K> map(Function<T, K> f)
    {
        // The derived subject starts with the mapped current value; because observe also delivers
        // the current value, f runs on it once more and the result is set before the derived
        // subject has observers.
        Optional<K> value = syncGet().map(v -> f.apply(v));
        SingletonDisposable disposable = new SingletonDisposable();
        Subject<K> subject = new Subject<>(value, disposable);

        disposable.push(observe(value2 -> subject.set(f.apply(value2))));

        return subject;
    }

    // filter
    @Override
    public Observable<T> filter(Predicate<T> f)
    {
        SingletonDisposable disposable = new SingletonDisposable();
        // The derived subject starts with the current value only if it passes f; later failing
        // values are skipped and leave the derived value unchanged.
        Subject<T> subject = new Subject<>(syncGet().filter(f), disposable);

        disposable.push(observe(value ->
        {
            if (f.test(value))
                subject.set(value);
        }));

        return subject;
    }

    // throttle
    @Override
    public Observable<T> throttle(Scheduler scheduler, TimeUnit timeUnit, long time)
    {
        Subject<T> subject = new Subject<>();

        SingletonDisposable next = new SingletonDisposable();
        // The holder keeps the latest value, so a scheduled emission sends whatever arrived last
        // rather than the value that scheduled it.
        Holder<T> holder = new Holder<>();

        disposable.add(observe(value ->
        {
            holder.setValue(value);
            // Each incoming value pushes a newly scheduled emission into next, and that emission
            // reads the holder only when it runs.
            next.push(scheduler.schedule(timeUnit, time, () -> subject.set(holder.getValue())));
        }));
        // Adding next to the collection lets dispose of this subject also dispose the handle for
        // the pending emission.
        disposable.add(next);

        return subject;
    }

    // dispose
    @Override
    public void dispose()
    {
        // Observers are cleared first so no further notifications go out while the owned
        // subscriptions are disposed.
        synchronized (observers)
        {
            observers.clear();
        }

        disposable.dispose();
    }

    // helpers

    private void notifyObservers()
    {
        syncGet().executeIfPresent(item -> {
            // Consumers are called on a snapshot, so an observer can register or unregister during
            // notification without disturbing the loop.
            List<Consumer<T>> observers = syncObservers();
            for (int i = 0; i < observers.size(); i++)
                observers.get(i).accept(item);
        });
    }

    /**
     * Uses the instance lock, which is separate from the observers-list lock, so value access does
     * not contend with registration.
     */
    private synchronized Optional<T> syncGet()
    {
        return value;
    }

    private synchronized void syncSet(T value)
    {
        this.value = Optional.ofNullable(value);
    }

    private List<Consumer<T>> syncObservers()
    {
        synchronized (observers)
        {
            return Stream.of(observers)
                    .map(i -> i.first)
                    .collect(Collectors.toList());
        }
    }

    /**
     * The returned Disposable removes the first entry holding f by identity; once that entry is
     * gone, further calls find nothing and do nothing.
     */
    private Disposable createDisposable(final Consumer<T> f)
    {
        return () -> {
            synchronized (observers)
            {
                Stream.of(observers)
                    .filter(i -> i.first == f)
                    .findFirst()
                    .executeIfPresent(i -> observers.remove(i));
            }
        };
    }
}
