/*
 * Declares one storage service that exposes four persistence areas: storage, preferences, global
 * preferences and memory. Each area comes as a synchronous and an asynchronous view, alongside an
 * asynchronous cache and a single promise-based operation that clears stored data.
 */
package it.norlarel.sdk.storage;

import it.norlarel.sdk.internal.persistence.async.AsyncPersistence;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.internal.persistence.sync.SyncPersistence;

import java.io.Serializable;

import org.jdeferred.Promise;

public interface StorageService {
    SyncPersistence<Serializable> getSyncStorage();
    AsyncPersistence<Serializable> getAsyncStorage();

    SyncPersistence<Serializable> getSyncPreferences();
    AsyncPersistence<Serializable> getAsyncPreferences();

    SyncPersistence<Serializable> getSyncGlobalPreferences();
    AsyncPersistence<Serializable> getAsyncGlobalPreferences();

    SyncPersistence<Serializable> getSyncMemory();
    AsyncPersistence<Serializable> getAsyncMemory();

    AsyncPersistenceCache getAsyncCache();

    /**
     * The promise resolves to a Boolean once the clearing work finishes, with Throwable as the
     * failure type and no progress values.
     */
    Promise<Boolean, Throwable, Void> clearAll();
}
