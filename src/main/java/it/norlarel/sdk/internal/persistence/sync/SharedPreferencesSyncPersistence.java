/*
 * Stores Serializable models in an Android SharedPreferences file, one string entry per key. Each
 * entry is a Base64 text of a Java-serialized Tuple2 that pairs the model with its
 * PersistenceAttrs (an expiry and size, or the empty attrs). Saves serialize the data and then
 * commit synchronously, and loads decode and deserialize it. Failures are returned inside
 * Exceptional rather than thrown. async() wraps this same instance, so both views share one
 * preferences file.
 */
package it.norlarel.sdk.internal.persistence.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import it.norlarel.sdk.internal.commons.Tuple.Tuple2;
import it.norlarel.sdk.internal.persistence.PersistenceAttrs;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistence;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SharedPreferencesSyncPersistence<T extends Serializable> implements SyncPersistence<T> {

    /**
     * Cached total from computeSize, read and written only under the lock on this, and empty until
     * the first computation.
     */
    private Optional<Long> computedSize;
    private Context context;
    private String fileName;
    private SharedPreferences prefs;

    /**
     * Shared success result that every clear method returns as is.
     */
    private Exceptional<Boolean> ok = Exceptional.of(() -> true);

    public SharedPreferencesSyncPersistence(Context ctx, int fileName) {
        // Here fileName is a string resource id that Context resolves to the preferences file
        // name.
        this(ctx, ctx.getString(fileName));
    }

    public SharedPreferencesSyncPersistence(Context ctx, String fileName) {

        this.context = ctx;
        this.fileName = fileName;
        this.computedSize = Optional.empty();
        this.prefs = context.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
    }

    @Override
    public Exceptional<Boolean> save(T model, String key) {

        // If serialization fails, the failed Exceptional passes through map unchanged and nothing
        // is written under the key.
        return serializeData(new Tuple2<>(model, PersistenceAttrs.empty)).map(data -> {
            write().putString(key, data).commit();
            return true;
        });
    }

    @Override
    public Exceptional<Boolean> save(T model, String key, long size, Date expireAt) {

        return serializeData(new Tuple2<>(model, PersistenceAttrs.of(expireAt, size))).map(data -> {

            write().putString(key, data).commit();
            return true;
        });
    }

    @Override
    public Exceptional<T> load(String key) {

        return loadFull(key).map(t2 -> t2.first);
    }

    @Override
    public Exceptional<Tuple2<T, PersistenceAttrs>> loadFull(String key) {

        // A missing key yields the default "", which decodes to no bytes, so ObjectInputStream
        // fails on the absent stream header and the result holds that exception instead of null.
        return deserializeData(read().getString(key, ""));
    }

    @Override
    public Exceptional<Boolean> clear(String... keys) {

        SharedPreferences.Editor editor = write();

        for (String key : keys)
            editor.remove(key);

        editor.commit();

        return ok;
    }

    @Override
    public Exceptional<Boolean> clear(List<String> keys) {

        SharedPreferences.Editor editor = write();

        for (String key : keys) {
            editor.remove(key);
        }

        editor.commit();

        return ok;
    }

    @Override
    public Exceptional<Boolean> clearAll() {

        write().clear().commit();

        return ok;
    }

    @Override
    public Exceptional<Long> size() {

        // Passing true skips the cached value, so each call rescans every entry and then refreshes
        // the cache.
        return Exceptional.of(() -> computeSize(true));
    }

    @Override
    public Optional<PersistenceAttrs> attrs(String key) {

        // A failed load, whether from a missing key or corrupt data, turns into an empty Optional.
        return loadFull(key).map(t -> t.second).getOptional();
    }

    @Override
    public boolean exists(String key) {

        // Checks key presence only; the stored value may still fail to deserialize.
        return read().contains(key);
    }

    @Override
    public AsyncPersistence<T> async() {

        return new AsyncPersistenceWrapper<>(this);
    }

    private SharedPreferences.Editor write() {

        return read().edit();
    }

    private SharedPreferences read() {

        return prefs;
    }

    // Sums the sizes recorded in the attributes of every stored entry; the result is cached
    private long computeSize(boolean forceRefresh) {

        // The lock covers only the cache read and the cache write, so two concurrent scans can run
        // and the last one to finish sets the cache.
        synchronized (this) {
            if (computedSize.isPresent() && !forceRefresh)
                return computedSize.get();
        }

        // Non-String values are skipped, and entries that fail to deserialize or carry no size
        // count as 0; sizes 10, absent, and one corrupt entry sum to 10.
        long newSize = Stream.of(read().getAll()).filter(e -> e.getValue() instanceof String).map(e -> {

            return deserializeData((String) e.getValue()).map(t2 -> t2.second.size.orElse(0l)).getOrElse(0l);
        }).reduce(0l, (l1, l2) -> l1 + l2);

        synchronized (this) {

            this.computedSize = Optional.of(newSize);

            return computedSize.get();
        }
    }

    private Exceptional<Tuple2<T, PersistenceAttrs>> deserializeData(String data) {

        return Exceptional.of(() -> {

            byte[] base64decoded = Base64.decode(data, Base64.DEFAULT);

            ByteArrayInputStream bst = new ByteArrayInputStream(base64decoded);

            ObjectInputStream ois = new ObjectInputStream(bst);

            return (Tuple2<T, PersistenceAttrs>) ois.readObject();
        });
    }

    private Exceptional<String> serializeData(Tuple2<T, PersistenceAttrs> data) {

        return Exceptional.of(() -> {

            try {
                ByteArrayOutputStream bst = new ByteArrayOutputStream();

                ObjectOutputStream oos = new ObjectOutputStream(bst);

                oos.writeObject(data);

                // Flushing pushes the buffered object data into bst before toByteArray reads it.
                oos.flush();

                byte[] asByte = bst.toByteArray();

                return Base64.encodeToString(asByte, Base64.DEFAULT);
            } catch (Exception e) {
                // Logs and then rethrows, so Exceptional still captures the failure.
                Log.d("PRF", "unable to serialize object");
                throw e;
            }
        });
    }
}
