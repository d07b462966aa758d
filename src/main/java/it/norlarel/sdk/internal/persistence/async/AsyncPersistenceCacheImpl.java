/*
 * Serves values through an async persistence store with server fallback and hands callers
 * jdeferred promises. caching turns the request mode into a fetch type, then either loads from
 * persistence first or goes straight to the supplied server call, saving any server value back
 * under the key's string. In CacheFirst mode, callers asking for the same key at once share one
 * deferred held in pendingRequests. In ServerFirst mode a server failure falls back to the stored
 * value. clear forwards to persistence and only logs the outcome.
 */
package it.norlarel.sdk.internal.persistence.async;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.function.Supplier;

import it.norlarel.sdk.internal.commons.Promises;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.utils.TFCacheKeys;
import it.norlarel.sdk.utils.TFCacheUtils;
import it.norlarel.sdk.utils.TFLogger;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class AsyncPersistenceCacheImpl implements AsyncPersistenceCache {
    private static final String TAG = "AsyncPersistenceCacheImpl";

    /**
     * Keyed by the key's toString; only CacheFirst calls read, insert or remove entries here.
     */
    private final ConcurrentHashMap<String, Promise<?, Throwable, Void>> pendingRequests = new ConcurrentHashMap<>();

    public AsyncPersistenceCacheImpl(AsyncPersistence<Serializable> persistence) {
        this.persistence = persistence;
    }

    private AsyncPersistence<Serializable> persistence;
    @Override
    public AsyncPersistence<Serializable> persistence() {
        return persistence;
    }

    /**
     * Uses == checks, so any mode other than FetchNewDataOrCache or Normal, null included, gives
     * ForceFetch.
     */
    private FetchType getFetchType(ServiceRequestMode serviceRequestMode) {
        if (serviceRequestMode == ServiceRequestMode.FetchNewDataOrCache) {
            return FetchType.ServerFirst;
        } else
        if (serviceRequestMode == ServiceRequestMode.Normal) {
            return FetchType.CacheFirst;
        } else {
            return FetchType.ForceFetch;
        }
    }

    @Override
    public <KEY, L> Promise<L, Throwable, Void> caching(final KEY key, final ServiceRequestMode iosServiceRequestMode, final Supplier<Promise<L, ? extends Throwable, Void>> onFail) {
        final FetchType fetchType = getFetchType(iosServiceRequestMode);
        final String keyString = keyString(key);

        Promise<L, Throwable, Void> cacheOrFailPromise;
        final DeferredObject<L, Throwable, Void> cacheDeferred;

        if (fetchType.equals(FetchType.CacheFirst)) {
            // The unchecked cast means a second caller sharing a key gets the first caller's
            // deferred, whatever L it expects.
            Promise<L, Throwable, Void> pendingRequest = (Promise<L, Throwable, Void>) pendingRequests.get(keyString);
            if (pendingRequest != null) {
                return pendingRequest;
            } else {
                cacheDeferred = Promises.incomplete();
                // The entry is removed on a cache hit, once the save of the server value has ended
                // (saved or not), or when the server fails.
                Promise<L, Throwable, Void> existingRequest = (Promise<L, Throwable, Void>) pendingRequests.putIfAbsent(keyString, cacheDeferred);
                if (existingRequest != null) {
                    return existingRequest;
                }

                Promise<Serializable, Throwable, Void> loadPromise = persistence.load(keyString);
                cacheOrFailPromise = as(loadPromise);
            }
        } else {
            cacheDeferred = Promises.incomplete();
            // Skip the cache: an already failed promise sends the request straight to the server
            cacheOrFailPromise = Promises.failed(new Exception("fake"));
        }

        // A stored value resolves the deferred at once; any load failure, including a miss, moves
        // on to the server supplier.
        cacheOrFailPromise.done(cachedValue -> {
            TFLogger.i(TAG, "Retrieved data on cache - success");

            if (fetchType.equals(FetchType.CacheFirst)) {
                pendingRequests.remove(keyString);
            }

            cacheDeferred.resolve(cachedValue);
        }).fail(cacheLoadError -> {
            TFLogger.i(TAG, "Try to retrieve data on server");

            onFail.get().done(value -> {

                // Only a key whose string equals PROMOTION_FLAT's string triggers
                // setLastPromotionRequest.
                if (keyString.equals(TFCacheKeys.PROMOTION_FLAT.toString())) {
                    TFCacheUtils.getInstance().setLastPromotionRequest();
                }

                // The save result is not awaited: the caller's deferred is resolved on the next
                // line, and the CacheFirst entry stays until the save ends, so callers in that
                // window get the already resolved deferred.
                Promise<Boolean, Throwable, Void> saveSuccess = persistence.save((Serializable) value, keyString);
                saveSuccess.always((state, success, saveError) -> {
                    if (fetchType.equals(FetchType.CacheFirst)) {
                        pendingRequests.remove(keyString);
                    }
                });
                cacheDeferred.resolve(value);
            }).fail(serverFailedError -> {
                // CacheFirst has already missed the cache and ForceFetch skips it, so both reject
                // with the server error; only ServerFirst tries the stored value after a server
                // failure.
                if (fetchType == FetchType.CacheFirst || fetchType == FetchType.ForceFetch) {
                    TFLogger.i(TAG, "Retrieved data on server - fail");
                    if (fetchType.equals(FetchType.CacheFirst)) {
                        pendingRequests.remove(keyString);
                    }
                    cacheDeferred.reject(serverFailedError);
                } else {
                    TFLogger.i(TAG, "Try to retrieve data on cache");
                    Promise<Serializable, Throwable, Void> loadPromise = persistence.load(keyString);
                    this.<L>as(loadPromise).done(result -> {
                        TFLogger.i(TAG, "Retrieved data on cache - success");
                        cacheDeferred.resolve(result);
                    }).fail(cacheLoadError1 -> {
                        TFLogger.i(TAG, "Retrieved data on cache - fail");
                        cacheDeferred.reject(cacheLoadError1);
                    });
                }
            });
        });

        return cacheDeferred;
    }

    /**
     * Because of type erasure the cast does not check the type at runtime, so a wrong type shows
     * up only where the caller uses the value.
     */
    private <S> Promise<S, Throwable, Void> as(Promise<Serializable, Throwable, Void> serializablePromise) {
        final DeferredObject<S, Throwable, Void> deferred = Promises.incomplete();
        serializablePromise.done(serializable -> {
            try {
                deferred.resolve((S) serializable);
            } catch (Exception ex) {
                deferred.reject(ex);
            }
        }).fail(error -> {
            deferred.reject(error);
        });
        return deferred;
    }

    private <S> Exceptional<S> as(Exceptional<Serializable> serializableException) {
        // An empty or failed input gives an Exceptional holding the thrown exception instead of a
        // value.
        return Exceptional.of(() -> serializableException.map(serializable -> (S) serializable).getOrThrow(new Exception("value not present")));
    }

    private <S> Optional<S> as(Optional<Serializable> serilizableOptional) {
        try {
            // An empty Optional stays empty; a present value is cast without a runtime type check.
            return serilizableOptional.map(serializable -> (S) serializable);
        } catch (ClassCastException e) {
            return Optional.empty();
        }
    }

    private <KEY> String keyString(KEY key) {
        // A null key throws NullPointerException here, before any promise exists.
        return key.toString();
    }

    @Override
    public void clear(String... keys) {
        final String[] keysToClear = keys;
        // Each key is logged only after persistence reports success; a failure is logged and not
        // passed on, and callers cannot wait for either outcome.
        persistence.clear(keys).done(result -> {
                    for (int i = 0; i < keysToClear.length; i++) {
                        TFLogger.i(TAG, "Clear data on cache with key: " + keysToClear[i]);
                    }
                }
        ).fail(error -> {
            TFLogger.i(TAG, "Failed clear cache request " + error.getMessage() + " " + error.toString());
        });
    }
}
