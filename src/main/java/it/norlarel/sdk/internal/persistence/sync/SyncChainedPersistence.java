/*
 * Combines several SyncPersistence stores into one: saves and clears go to every store, while
 * loads try the stores in turn and move on only when one fails. Stores are kept in reverse
 * constructor order, so the last argument is read first and alone answers size.
 */
package it.norlarel.sdk.internal.persistence.sync;

import android.util.Log;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.internal.persistence.PersistenceAttrs;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistence;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Chain of persistence in synchronous interface
 */

public class SyncChainedPersistence<T> implements SyncPersistence<T> {

  /**
   * Lookup order; index 0 is the store that loadChain and size read first.
   */
  private List<SyncPersistence<T>> reverseChain = new ArrayList<>();


  /**
   * Each store is inserted at the front, so arguments (a, b, c) end up as [c, b, a].
   */
  public SyncChainedPersistence(SyncPersistence<T> ...chainOfPersitences) {
    for (SyncPersistence<T> persistence:chainOfPersitences) {
      // we add primary persistence at last
      reverseChain.add(0, persistence);
    }
  }

  @Override
  public Exceptional<Boolean> save(final T data, final String key) {
    // Every store is called because reduce pulls each mapped element. The fold keeps a failure
    // once it appears and otherwise takes the next result, so [ok, fail E, ok] gives fail E. An
    // empty chain returns an IllegalArgumentException value instead of throwing.
    return Stream.of(reverseChain).map(persistence -> persistence.save(data, key))
        .reduce((first, second) ->
            first.getOptional().map(f -> second).orElse(first)
        ).orElse(Exceptional.of(new IllegalArgumentException("empty chain in chained persistence")));
  }

  @Override
  public Exceptional<Boolean> save(final T data, final String key, long version, final Date expireTime) {
    // Same fold as the two-argument save, with version and expiry passed to each store.
    return Stream.of(reverseChain).map(persistence -> persistence.save(data, key, version, expireTime))
        .reduce((first, second) ->
            first.getOptional().map(f -> second).orElse(first)
        ).orElse(Exceptional.of(new IllegalArgumentException("empty chain in chained persistence")));
  }


  @Override
  public Exceptional<Tuple.Tuple2<T, PersistenceAttrs>> loadFull(String key) {
    return loadChain ( reverseChain,  key);
  }


  @Override
  public Exceptional<T> load(String key) {
    return loadFull(key).map(tuple -> tuple.first);
  }


  @Override
  public Exceptional<Boolean> clear(String... keys) {
    return Stream.of(reverseChain).map(persistence -> persistence.clear(keys))
        .reduce((first, second) ->
            first.getOptional().map(f -> second).orElse(first)
        ).orElse(Exceptional.of(new IllegalArgumentException("empty chain in chained persistence")));
  }


  @Override
  public Exceptional<Boolean> clear(List<String> keys) {
    return Stream.of(reverseChain).map(persistence -> persistence.clear(keys))
        .reduce((first, second) ->
                    first.getOptional().map(f -> second).orElse(first)
               ).orElse(Exceptional.of(new IllegalArgumentException("empty chain in chained persistence")));
  }

  @Override
  public Exceptional<Boolean> clearAll() {
    return Stream.of(reverseChain).map(persistence -> persistence.clearAll())
        .reduce((first, second) ->
                    first.getOptional().map(f -> second).orElse(first)
               ).orElse(Exceptional.of(new IllegalArgumentException("empty chain in chained persistence")));
  }


  @Override
  public Exceptional<Long> size() {
    // On an empty chain the list access throws instead of returning an exception value.
    return reverseChain.get(0).size();
  }


  @Override
  public Optional<PersistenceAttrs> attrs(String key) {
    // If every store fails to load, the result is an empty Optional, so exists returns false.
    return loadFull(key).map(tuple -> tuple.second).getOptional();
  }


  @Override
  public boolean exists(String key) {
    return attrs(key).isPresent();
  }


  @Override
  public AsyncPersistence<T> async() {
    return new AsyncPersistenceWrapper<>(this);
  }





  /**
   * A failing store's error is recovered by recursing on a subList view of the remaining stores.
   * If all of them fail, the last store's error is returned.
   */
  private Exceptional<Tuple.Tuple2<T, PersistenceAttrs>> loadChain (List<SyncPersistence<T>> chain, final String key) {
    // Unlike the save and clear methods, an empty chain throws here, and loadFull, load, attrs and
    // exists all reach this.
    if (chain.size() < 1) throw new IllegalStateException();

    return chain.get(0).loadFull(key).recoverWith(throwable -> {
      Log.d("PRS", "recovering key " + key);
      if (chain.size() < 2) {
        return Exceptional.of(throwable);
      } else {
        return loadChain(chain.subList(1, chain.size()), key);
      }
    });
  }



}
