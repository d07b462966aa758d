/*
 * Extends jdeferred's Android manager with helpers that combine promises and schedule delayed
 * values. The whenTuple overloads delegate to the TuplePromise classes. The delay overloads post a
 * supplier onto the main looper. The when method waits for a whole list of same-typed promises and
 * collects their results by position. Each returned promise comes from an AndroidDeferredObject.
 */
package it.norlarel.sdk.internal.deferred;

import android.os.Handler;
import android.os.Looper;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Supplier;

import it.norlarel.sdk.internal.commons.Holder;
import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.internal.commons.TuplePromise;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;

public class AndroidDeferredManagerExt extends AndroidDeferredManager implements DeferredManagerExt {

    /**
     * Shared across instances and bound to the main looper, so every delayed supplier runs on the
     * Android main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public <A, B> Promise<Tuple.Tuple2<A, B>, ? extends Throwable, Void> whenTuple(Promise<A, ? extends Throwable, ?> a, Promise<B, ? extends Throwable, ?> b) {
        return new TuplePromise.TuplePromise2<>(a, b).promise();
    }

    @Override
    public <A, B, C> Promise<Tuple.Tuple3<A, B, C>, ? extends Throwable, Void> whenTuple(Promise<A, ? extends Throwable, ?> a, Promise<B, ? extends Throwable, ?> b, Promise<C, ? extends Throwable, ?> c) {
        return new TuplePromise.TuplePromise3<>(a, b, c).promise();
    }

    @Override
    public <A, B, C, D> Promise<Tuple.Tuple4<A, B, C, D>, ? extends Throwable, Void> whenTuple(Promise<A, ? extends Throwable, ?> a, Promise<B, ? extends Throwable, ?> b, Promise<C, ? extends Throwable, ?> c, Promise<D, ? extends Throwable, ?> d) {
        return new TuplePromise.TuplePromise4<>(a, b, c, d).promise();
    }

    @Override
    public <T> Promise<T, Throwable, Void> delay(Supplier<T> supplier, TimeUnit unit, long value) {
        // Converts to milliseconds first: for example, TimeUnit.SECONDS with value 2 becomes 2000
        // ms for the overload below.
        return delay(supplier, unit.toMillis(value));
    }

    @Override
    public <T> Promise<T, Throwable, Void> delay(Supplier<T> supplier, long millis)
    {
        DeferredObject<T, Throwable, Void> deferred = new AndroidDeferredObject<>(new DeferredObject<T, Throwable, Void>());
        // supplier.get() is called only when the posted runnable runs, after millis have elapsed,
        // so the value is computed late and on the main thread.
        handler.postDelayed(() -> deferred.resolve(supplier.get()), millis);
        return deferred.promise();
    }

    @Override
    public <T> Promise<List<T>, Throwable, Void> when(List<Promise<T, Throwable, Void>> promises)
    {
        DeferredObject<List<T>, Throwable, Void> deferred = new AndroidDeferredObject<>(new DeferredObject<>());

        // An empty list would never trigger a callback, so it resolves at once with an empty list
        // instead of leaving the promise pending.
        if (promises.size() < 1)
        {
            deferred.resolve(Collections.emptyList());
            return deferred.promise();
        }

        // Counts settled promises, whether they succeeded or failed; Holder lets the lambdas below
        // update it.
        Holder<Integer> doneCount = new Holder<>();
        // Counts failures alone; any nonzero value makes the final outcome a rejection.
        Holder<Integer> failCount = new Holder<>();
        // Overwritten by each failure, so it ends up holding whichever error was recorded last.
        Holder<Throwable> failValue = new Holder<>();

        // Indexed by each promise's position in the list, so results keep input order whatever
        // order they arrive in.
        Object[] results = new Object[promises.size()];

        // The counters start at zero before any listener is attached.
        doneCount.setValue(0);
        failCount.setValue(0);

        // Settles once every promise has finished; any failure rejects with the last recorded error.
        Stream.of(promises)
                .indexed()
                .forEach((indexed) -> indexed.getSecond()
                        .done((v) -> {
                            boolean isFailing;
                            boolean allDone;

                            // results doubles as the lock guarding the counters. Because the
                            // increment and the completion check happen together, only the
                            // callback whose increment reaches results.length sees allDone true.
                            synchronized (results) {
                                results[indexed.getFirst()] = v;
                                doneCount.setValue(doneCount.getValue() + 1);
                                allDone = doneCount.getValue() >= results.length;
                                isFailing = failCount.getValue() > 0;
                            }
                            // Example with three promises where the second fails: after all three
                            // settle, doneCount is 3 and failCount is 1, so the list is rejected
                            // with that error rather than resolved.
                            if (allDone)
                                if (isFailing)
                                    deferred.reject(failValue.getValue());
                                else
                                    deferred.resolve(Stream.of(results)
                                            .map(x -> (T) x)
                                            .collect(Collectors.toList()));
                        })
                        .fail((e) -> {
                            boolean isFailing;
                            boolean allDone;

                            synchronized (results) {
                                // A failure also counts as settled; otherwise allDone could never
                                // be reached once any promise fails.
                                doneCount.setValue(doneCount.getValue() + 1);
                                failCount.setValue(failCount.getValue() + 1);
                                allDone = doneCount.getValue() >= results.length;
                                // True on this path, since failCount was just incremented, so the
                                // branch below rejects when this is the last promise to settle.
                                isFailing = failCount.getValue() > 0;
                                failValue.setValue(e);
                            }
                            if (allDone)
                                if (isFailing)
                                    deferred.reject(failValue.getValue());
                                else
                                    deferred.resolve(Stream.of(results)
                                            .map(x -> (T) x)
                                            .collect(Collectors.toList()));
                        }));

        // Returned before any input settles; the outcome is delivered later by whichever callback
        // completes the count.
        return deferred.promise();
    }
}
