package it.norlarel.sdk.internal.persistence.async;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.function.Supplier;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.internal.persistence.PersistenceAttrs;
import it.norlarel.sdk.internal.persistence.sync.SyncPersistence;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneFilter;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.impl.DefaultDeferredManager;

/**
 * Impleentazione concreta di AsyncPersistence, basata su un SyncPersistence e su librerie JDeferred
 *
 * @param <T>
 */

public class AsyncPersistenceWrapper<T> implements AsyncPersistence<T> {

    /**
     * Both managers are static, so every wrapper built with the single-argument constructor shares
     * the same background executor and the same Android callback dispatch.
     */
    private static final DefaultDeferredManager defaultManager = new DefaultDeferredManager();
    private static final DefaultDeferredManager defaultCallbackManager = new AndroidDeferredManager();

    private SyncPersistence<T> basePersistence;
    private DeferredManager manager;
    private DeferredManager callbackManager;

    /**
     * Generatore default
     *
     * @param persistence Un'istanza di SyncPersistence
     */
    public AsyncPersistenceWrapper(SyncPersistence<T> persistence) {
        // Shares the static managers.
        this(persistence, defaultManager, defaultCallbackManager);
    }

    public AsyncPersistenceWrapper(SyncPersistence<T> basePersistence, DeferredManager manager, DeferredManager callbackManager) {
        this.basePersistence = basePersistence;
        this.manager = manager;
        this.callbackManager = callbackManager;
    }

    /**
     * Vedi la specifica per la documentazione
     *
     * @param value
     * @param key
     * @return
     */
    @Override
    public Promise<Boolean, Throwable, Void> save(T value, String key) {
        // The inner when runs the blocking save on the background manager; the outer when
        // re-exposes that promise so done and fail callbacks come through the Android manager.
        // Keep this order for every method.
        return callbackManager.when(manager.when(asException(() -> basePersistence.save(value, key))));
    }

    /**
     * Vedi la specifica per la documentazione
     *
     * @param value
     * @param key
     * @param size
     * @param expiration
     * @return
     */
    @Override
    public Promise<Boolean, Throwable, Void> save(T value, String key, long size, Date expiration) {
        return callbackManager.when(manager.when(asException(() -> basePersistence.save(value, key, size, expiration))));
    }

    /**
     * Vedi la specifica per la documentazione
     *
     * @param key
     * @return
     */
    @Override
    public Promise<T, Throwable, Void> load(String key) {
        // load resolves with only the value from loadFull and drops the attributes; a rejection
        // passes through unchanged.
        return loadFull(key).then(new DoneFilter<Tuple.Tuple2<T, PersistenceAttrs>, T>() {
            @Override
            public T filterDone(Tuple.Tuple2<T, PersistenceAttrs> tuple2) {
                return tuple2.first;
            }
        });
    }

    /**
     * Vedi la specifica per la documentazione
     *
     * @param key
     * @return
     */
    @Override
    public Promise<Tuple.Tuple2<T, PersistenceAttrs>, Throwable, Void> loadFull(String key) {
        return callbackManager.when(manager.when(asException(() -> basePersistence.loadFull(key))));
    }

    /**
     * Vedi la specifica per la documentazione
     *
     * @param keys
     * @return
     */
    @Override
    public Promise<Boolean, Throwable, Void> clear(String... keys) {
        return callbackManager.when(manager.when(asException(() -> basePersistence.clear(keys))));
    }

    /**
     * Vedi la specifica per la documentazione
     *
     * @param keys
     * @return
     */
    @Override
    public Promise<Boolean, Throwable, Void> clear(List<String> keys) {
        return callbackManager.when(manager.when(asException(() -> basePersistence.clear(keys))));
    }

    /**
     * Vedi la specifica per la documentazione
     *
     * @return
     */
    @Override
    public Promise<Boolean, Throwable, Void> clearAll() {
        return callbackManager.when(manager.when(asException(() -> basePersistence.clearAll())));
    }

    /**
     * Vedi la specifica per la documentazione
     *
     * @return
     */
    @Override
    public Promise<Long, Throwable, Void> size() {
        return callbackManager.when(manager.when(asException(basePersistence::size)));
    }

    /**
     * Vedi la specifica per la documentazione
     *
     * @param key
     * @return
     */
    @Override
    public Promise<Optional<PersistenceAttrs>, Throwable, Void> attrs(String key) {
        // attrs and exists return plain values rather than Exceptional, so no unwrapping is
        // needed; anything they throw still rejects the promise.
        return callbackManager.when(manager.when(() -> basePersistence.attrs(key)));
    }

    /**
     * Vedi la specifica per la documentazione
     *
     * @param key
     * @return
     */
    @Override
    public Promise<Boolean, Throwable, Void> exists(String key) {
        return callbackManager.when(manager.when(() -> basePersistence.exists(key)));
    }

    //utility function, trasforma un'expression Exceptional in equivalente Callable che lancia un'eccezione ove necessario
    private <T> Callable<T> asException(Supplier<Exceptional<T>> supplier) {
        return () -> {
            Exceptional<T> exceptional = supplier.get();
            // A failed Exceptional becomes a thrown exception, so the promise is rejected instead
            // of resolving with a failed result.
            if(exceptional.getException() != null) {
                if(exceptional.getException() instanceof Exception) {
                    throw (Exception)exceptional.getException();
                }
                else {
                    // Callable can only throw Exception, so an Error or other Throwable is
                    // wrapped; fail handlers then receive the wrapper with the original as its
                    // cause.
                    throw new Exception(exceptional.getException());
                }
            }
            else {
                return exceptional.get();
            }
        };
    }
}
