/*
 * Declares an asynchronous key-value store in which every operation returns a jdeferred Promise
 * that resolves with its result or rejects with a Throwable, with Void as the progress type.
 * Stored values of type T can carry PersistenceAttrs. loadFull returns the value and its
 * attributes together as a tuple, while attrs returns the attributes alone, wrapped in an
 * Optional.
 */
package it.norlarel.sdk.internal.persistence.async;

import com.annimon.stream.Optional;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.internal.persistence.PersistenceAttrs;

import java.util.Date;
import java.util.List;

import org.jdeferred.Promise;

public interface AsyncPersistence<T> {

    public Promise<Tuple.Tuple2<T, PersistenceAttrs>, Throwable, Void> loadFull(String key);

    public Promise<T, Throwable, Void> load(String key);

    public Promise<Boolean, Throwable, Void> save(T value, String key);

    public Promise<Boolean, Throwable, Void> save(T value, String key, long size, Date date);

    public Promise<Long, Throwable, Void> size();

    public Promise<Optional<PersistenceAttrs>, Throwable, Void> attrs(String key);

    public Promise<Boolean, Throwable, Void> clear(List<String> keys);

    public Promise<Boolean, Throwable, Void> clear(String... keys);

    public Promise<Boolean, Throwable, Void> clearAll();

    public Promise<Boolean, Throwable, Void> exists(String key);
}
