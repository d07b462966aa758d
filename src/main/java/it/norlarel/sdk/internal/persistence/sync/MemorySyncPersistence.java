/*
 * Keeps objects in memory in a concurrent map keyed by id, each paired with attributes that hold a
 * size and date or are empty. Saving null deletes the entry, and load and attrs both go through
 * loadFull, which fails with IllegalArgumentException when the id is absent. Every operation locks
 * on the map, so a prefix clear runs as one step against other callers of this instance. Writes
 * return one shared success result, and async() wraps this instance.
 */
package it.norlarel.sdk.internal.persistence.sync;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import it.norlarel.sdk.internal.commons.Tuple.Tuple2;
import it.norlarel.sdk.internal.persistence.PersistenceAttrs;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistence;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceWrapper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MemorySyncPersistence<T> implements SyncPersistence<T> {

    /**
     * Values are stored as Object, and loadFull gets the type T back with an unchecked cast.
     */
    private ConcurrentMap<String, Tuple2<Object, PersistenceAttrs>> data = new ConcurrentHashMap<>();
    /**
     * One precomputed success result is returned by every write, so none of them report failure.
     */
    private Exceptional<Boolean> ok = Exceptional.of(() -> true);

    @Override
    public Exceptional<Boolean> save(T t, String id) {
        synchronized (data) {
            // A null value means delete, so null is never stored and exists then returns false.
            if (t == null) {
                data.remove(id);
            } else {
                data.put(id, new Tuple2<>(t, PersistenceAttrs.empty));
            }
        }
        return ok;
    }

    @Override
    public Exceptional<Boolean> save(T t, String id, long size, Date date) {
        synchronized (data) {
            if (t == null) {
                data.remove(id);
            } else {
                // Unlike the two-argument save, the attributes carry the caller's date and size,
                // which size() adds up.
                data.put(id, new Tuple2<>(t, PersistenceAttrs.of(date, size)));
            }
        }
        return ok;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Exceptional<T> load(String id) {
        // For an absent id, the failed result passes through unchanged, because map only applies
        // on success.
        return loadFull(id).map(t -> t.first);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Exceptional<Tuple2<T, PersistenceAttrs>> loadFull(String id) {
        synchronized (data) {
            Tuple2<Object, PersistenceAttrs> tuple = data.get(id);
            if (tuple != null) {
                return Exceptional.of(() -> new Tuple2<>((T) tuple.first, tuple.second));
            }
            // A missing id gives a failed result instead of null.
            return Exceptional.of(new IllegalArgumentException());
        }
    }

    @Override
    public Exceptional<Boolean> clear(String... startingWith) {
        synchronized (data) {
            // Each prefix scans every key, so the cost grows with prefixes times entries.
            for (String k : startingWith) {
                for (String key : data.keySet()) {
                    // Keys starting with the prefix are removed, and removing while iterating
                    // the concurrent map's key set does not throw.
                    if (key.startsWith(k)) {
                        data.remove(key);
                    }
                }
            }
        }
        return ok;
    }

    @Override
    public Exceptional<Boolean> clear(List<String> startingWith) {
        synchronized (data) {
            for (String k : startingWith) {
                for (String key : data.keySet()) {
                    if (key.startsWith(k)) {
                        data.remove(key);
                    }
                }
            }
        }
        return ok;
    }

    @Override
    public Exceptional<Boolean> clearAll() {
        synchronized (data) {
            data.clear();
        }
        return ok;
    }

    @Override
    public Exceptional<Long> size() {
        // Sizes 10 and 5 plus one entry saved without a size give 10 + 5 + 1 = 16.
        synchronized (data) {
            // entries saved without a size count as 1
            return Exceptional.of(() -> Stream.of(data).map(e -> e.getValue().second.size.orElse(1L)).reduce(0L, (a, b) -> a + b));
        }
    }

    @Override
    public Optional<PersistenceAttrs> attrs(String id) {
        // A missing id gives an empty Optional.
        return loadFull(id).map(t -> t.second).getOptional();
    }

    @Override
    public boolean exists(String id) {
        synchronized (data) {
            return data.containsKey(id);
        }
    }

    @Override
    public AsyncPersistence<T> async() {
        // Each call creates a new wrapper around this same store.
        return new AsyncPersistenceWrapper<>(this);
    }
}
