/*
 * Declares a cache that runs a supplier of Exceptional results under a key, with a loadFromCache
 * flag and optional timeout and expiry, backed by a persistence of Serializable values.
 */
package it.norlarel.sdk.internal.persistence.sync;

import com.annimon.stream.Exceptional;
import com.annimon.stream.function.Supplier;

import java.io.Serializable;
import java.util.Date;

/**
 * Local cache of persistence, as interface with sync persistence.
 */
public interface SyncPersistenceCache {
  <KEY, L> Exceptional<L> caching(KEY key, boolean loadFromCache, Supplier<Exceptional<L>> supplier);

  <KEY, L> Exceptional<L> caching(KEY key, boolean loadFromCache, long timeoutMillis, Date expireDate, Supplier<Exceptional<L>> supplier);

  SyncPersistence<Serializable> persistence();
}
