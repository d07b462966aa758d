/*
 * Combines two, three or four independently typed promises into one promise of a typed tuple. Each
 * nested class hands its inputs to a jdeferred MasterDeferredObject, which waits for all of them.
 * Its done callback copies the results, by position, into a Tuple and resolves a second,
 * Android-scoped deferred. Its fail callback rejects that deferred with the first rejection's
 * value. The listeners are attached in the constructor, so callers only construct an instance and
 * read promise().
 */
package it.norlarel.sdk.internal.commons;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MasterDeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class TuplePromise {

    public static class TuplePromise4<A, B, C, D>
    {
        /**
         * Aggregates the four inputs: per MasterDeferredObject it resolves only after all of them
         * resolve, and fails on the first rejection.
         */
        private MasterDeferredObject deferred;
        /**
         * The deferred handed out by promise(). It is built as an AndroidDeferredObject, so its
         * listeners are dispatched through that class's Android execution scope.
         */
        private DeferredObject<Tuple.Tuple4<A, B, C, D>, Throwable, Void> deferredresult;

        public TuplePromise4(Promise<A, ? extends Throwable, ?> promiseA,
                             Promise<B, ? extends Throwable, ?> promiseB,
                             Promise<C, ? extends Throwable, ?> promiseC,
                             Promise<D, ? extends Throwable, ?> promiseD)
        {
            deferred = new MasterDeferredObject(promiseA, promiseB, promiseC, promiseD);
            deferredresult = new AndroidDeferredObject<>(new DeferredObject<>());

            deferred.done((o) -> {
                // MultipleResults keeps argument order, so index 0 is promiseA's value and index 3
                // is promiseD's, whatever order they resolved in.
                MultipleResults results = (MultipleResults)o;

                deferredresult.resolve(new Tuple.Tuple4(
                        results.get(0).getResult(),
                        results.get(1).getResult(),
                        results.get(2).getResult(),
                        results.get(3).getResult()
                ));
            });
            // OneReject carries only the first failing input's reject value; it is cast to
            // Throwable to match the result deferred's failure type.
            deferred.fail((o) -> deferredresult.reject((Throwable)((OneReject)o).getReject()));
        }

        /**
         * Returns the promise view of the result deferred; the tuple arrives once all four inputs
         * resolve.
         */
        public Promise<Tuple.Tuple4<A, B, C, D>, Throwable, Void> promise()
        {
            return deferredresult.promise();
        }
    }

    public static class TuplePromise3<A, B, C>
    {
        private MasterDeferredObject deferred;
        private DeferredObject<Tuple.Tuple3<A, B, C>, Throwable, Void> deferredresult;

        public TuplePromise3(Promise<A, ? extends Throwable, ?> promiseA,
                             Promise<B, ? extends Throwable, ?> promiseB,
                             Promise<C, ? extends Throwable, ?> promiseC)
        {
            deferred = new MasterDeferredObject(promiseA, promiseB, promiseC);
            deferredresult = new AndroidDeferredObject<>(new DeferredObject<>());

            deferred.done((o) -> {
                // Same positional mapping as the four-way case: index 0 is promiseA and index 2 is
                // promiseC.
                MultipleResults results = (MultipleResults)o;

                deferredresult.resolve(new Tuple.Tuple3(
                        results.get(0).getResult(),
                        results.get(1).getResult(),
                        results.get(2).getResult()
                ));
            });
            // Only the first rejection among the three inputs reaches the caller.
            deferred.fail((o) -> deferredresult.reject((Throwable)((OneReject)o).getReject()));
        }

        public Promise<Tuple.Tuple3<A, B, C>, Throwable, Void> promise()
        {
            return deferredresult.promise();
        }
    }

    public static class TuplePromise2<A, B>
    {
        private MasterDeferredObject deferred;
        private DeferredObject<Tuple.Tuple2<A, B>, Throwable, Void> deferredresult;

        public TuplePromise2(Promise<A, ? extends Throwable, ?> promiseA,
                             Promise<B, ? extends Throwable, ?> promiseB)
        {
            deferred = new MasterDeferredObject(promiseA, promiseB);
            deferredresult = new AndroidDeferredObject<>(new DeferredObject<>());

            deferred.done((o) -> {
                // Index 0 holds promiseA's value and index 1 holds promiseB's.
                MultipleResults results = (MultipleResults)o;

                deferredresult.resolve(new Tuple.Tuple2(
                        results.get(0).getResult(),
                        results.get(1).getResult()
                ));
            });
            // Whichever of the two inputs rejects first decides the failure value.
            deferred.fail((o) -> deferredresult.reject((Throwable)((OneReject)o).getReject()));
        }

        public Promise<Tuple.Tuple2<A, B>, Throwable, Void> promise()
        {
            return deferredresult.promise();
        }
    }
}
