/*
 * Declares a cache layer over an AsyncPersistence of Serializable values. caching takes a key, a
 * ServiceRequestMode and a supplier of the request Promise, and yields a Promise of that same
 * result type. clear takes key prefixes.
 */
package it.norlarel.sdk.internal.persistence.async;

import com.annimon.stream.function.Supplier;

import it.norlarel.sdk.model.common.ServiceRequestMode;

import java.io.Serializable;

import org.jdeferred.Promise;

public interface AsyncPersistenceCache {

    public AsyncPersistence<Serializable> persistence();

    public <KEY, L> Promise<L, Throwable, Void> caching(KEY key, ServiceRequestMode requestMode,
                                                        Supplier<Promise<L, ? extends Throwable, Void>> requestSupplier);

    public void clear(String... prefixes);

    enum FetchType {
        CacheFirst,
        ServerFirst,
        ForceFetch
    }
}
