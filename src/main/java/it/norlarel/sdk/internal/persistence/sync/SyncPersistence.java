/*
 * Declares a keyed store whose operations report success or failure through Exceptional values
 * instead of throwing, with a way to get an asynchronous view.
 */
package it.norlarel.sdk.internal.persistence.sync;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.internal.persistence.PersistenceAttrs;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistence;

import java.util.Date;
import java.util.List;

/**
 * Persistence interface, based on key -> value
 */
public interface SyncPersistence<T> {
  Exceptional<Boolean> save(T data, String key);

  /**
   * The version and expiry date are only passed in here; what they mean is left to each
   * implementation.
   */
  Exceptional<Boolean> save(T data, String key, long version, Date expireTime);

  Exceptional<Tuple.Tuple2<T, PersistenceAttrs>> loadFull(String key);

  Exceptional<T> load(String key);

  Exceptional<Boolean> clear(String... keys);

  Exceptional<Boolean> clear(List<String> keys);

  Exceptional<Boolean> clearAll();

  Exceptional<Long> size();

  Optional<PersistenceAttrs> attrs(String key);

  boolean exists(String key);

  AsyncPersistence<T> async();
}
