/*
 * Builds all asynchronous views from the four synchronous persistences handed to the constructor,
 * so each sync/async pair works on the same backing store. The cache is layered on the
 * asynchronous memory view, which makes cached entries share storage with getAsyncMemory. Getters
 * only return the fields set once in the constructor. clearAll joins three asynchronous clear
 * operations through the deferred manager and maps their combined result to a single Boolean.
 */
package it.norlarel.sdk.storage.impl;

import com.annimon.stream.Exceptional;

import it.norlarel.sdk.internal.commons.ExceptionalPromise;
import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.internal.deferred.DeferredManagerExt;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistence;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCacheImpl;
import it.norlarel.sdk.internal.persistence.sync.SyncPersistence;
import it.norlarel.sdk.storage.StorageService;

import java.io.Serializable;

import org.jdeferred.DoneFilter;
import org.jdeferred.Promise;

public class StorageServiceImpl
            implements StorageService
{
    private DeferredManagerExt deferred;
    private SyncPersistence<Serializable> syncstorage;
    private AsyncPersistence<Serializable> asyncstorage;

    private SyncPersistence<Serializable> syncpreferences;
    private AsyncPersistence<Serializable> asyncpreferences;

    private SyncPersistence<Serializable> syncglobalpreferences;
    private AsyncPersistence<Serializable> asyncglobalpreferences;

    private SyncPersistence<Serializable> syncMemory;
    private AsyncPersistence<Serializable> asyncMemory;

    private AsyncPersistenceCache cache;


    /**
     * Every persistence argument must be non-null, because async() is called on each one
     * immediately.
     */
    public StorageServiceImpl(SyncPersistence<Serializable> syncStorage
            ,SyncPersistence<Serializable> syncPreferences
            ,SyncPersistence<Serializable> syncGlobalPreferences
            ,SyncPersistence<Serializable> syncMemory
            ,DeferredManagerExt deferred) {
        this.deferred = deferred;

        this.syncstorage = syncStorage;
        // The asynchronous view is derived from the synchronous one rather than passed in, so the
        // two cannot point at different stores.
        this.asyncstorage = this.syncstorage.async();

        this.syncpreferences = syncPreferences;
        this.asyncpreferences = this.syncpreferences.async();

        this.syncglobalpreferences = syncGlobalPreferences;
        this.asyncglobalpreferences = this.syncglobalpreferences.async();

        this.syncMemory = syncMemory;
        this.asyncMemory = this.syncMemory.async();

        // The cache reads and writes through asyncMemory, so clearing memory also empties what the
        // cache holds.
        this.cache = new AsyncPersistenceCacheImpl(this.asyncMemory);
    }

    @Override
    public SyncPersistence<Serializable> getSyncStorage() {
        return this.syncstorage;
    }
    @Override
    public AsyncPersistence<Serializable> getAsyncStorage() {
        return this.asyncstorage;
    }

    @Override
    public SyncPersistence<Serializable> getSyncPreferences() {
        return this.syncpreferences;
    }
    @Override
    public AsyncPersistence<Serializable> getAsyncPreferences() {
        return this.asyncpreferences;
    }

    @Override
    public SyncPersistence<Serializable> getSyncGlobalPreferences() {
        return this.syncglobalpreferences;
    }
    @Override
    public AsyncPersistence<Serializable> getAsyncGlobalPreferences() {
        return this.asyncglobalpreferences;
    }

    @Override
    public SyncPersistence<Serializable> getSyncMemory() {
        return this.syncMemory;
    }
    @Override
    public AsyncPersistence<Serializable> getAsyncMemory() {
        return this.asyncMemory;
    }
    @Override
    public AsyncPersistenceCache getAsyncCache() { return cache; }

    @Override
    public Promise<Boolean, Throwable, Void> clearAll() {
        // Only preferences, storage and memory are cleared. Global preferences are not part of
        // this join, so values stored there survive clearAll. Each clear is wrapped in
        // ExceptionalPromise before whenTuple combines the three results into one Tuple3.
        return deferred.whenTuple(
                ExceptionalPromise.of(asyncpreferences.clearAll())
                ,ExceptionalPromise.of(asyncstorage.clearAll())
                ,ExceptionalPromise.of(asyncMemory.clearAll())
        ).then(new DoneFilter<Tuple.Tuple3<Exceptional<Boolean>, Exceptional<Boolean>, Exceptional<Boolean>>, Boolean>() {
            @Override
            public Boolean filterDone(Tuple.Tuple3<Exceptional<Boolean>, Exceptional<Boolean>, Exceptional<Boolean>> res) {
                // The tuple is ignored, so whatever Boolean or error each Exceptional carries
                // never reaches the caller. The returned promise resolves to true once the
                // combined promise is done.
                return true;
            }
        });
    }
}
