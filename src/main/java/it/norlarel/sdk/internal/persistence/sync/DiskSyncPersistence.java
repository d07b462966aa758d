/*
 * Stores Serializable values as one file per key, using Java object serialization, in a directory
 * under the app's files dir that is named after the prefix. It also keeps a cached total of the
 * bytes on disk. Saves and clears add the change in file length to that total, and when no total
 * is known yet a full directory scan computes one. Loading reads the object back and builds
 * attributes from the file's last-modified time and length. Only the cached total is guarded by
 * locking on the instance; file I/O is not.
 */
package it.norlarel.sdk.internal.persistence.sync;

import android.content.Context;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.internal.persistence.PersistenceAttrs;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistence;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DiskSyncPersistence<T extends Serializable> implements SyncPersistence<T> {

    private Context context;
    private String prefix, basePath;
    /**
     * Total bytes of all files in basePath; empty until the first scan, so the first size() or
     * uncached update walks the directory.
     */
    private Optional<Long> computedSize;
    /**
     * Shared successful result that every clear method returns.
     */
    private Exceptional<Boolean> ok;

    public DiskSyncPersistence(final Context context, final String prefix) {
        this.context = context;
        this.prefix = prefix;
        // safeKey appends the prefix's hash code, so prefix "a b" becomes "a_b_" plus its hash
        // digits; a negative hash's minus sign also becomes "_".
        basePath = this.context.getFilesDir().getAbsolutePath() + "/" + safeKey(this.prefix);
        computedSize = Optional.empty();
        ok = Exceptional.of(() -> true);
        // Creates the directory up front so FileOutputStream can later create key files in it; the
        // mkdirs result is ignored.
        new File(basePath).mkdirs();
    }

    @Override
    public Exceptional<Boolean> save(final T v, final String key) {
        final String path = pathForKey(key);
        // A missing file has length 0, so a first save adds its full size; overwriting a 100-byte
        // file with 140 bytes adds 40.
        final long oldSize = new File(path).length();
        final Exceptional<Long> written = serializeStream(new Tuple.Tuple2<>(v, PersistenceAttrs.empty), path);
        // Adds the change in file length to the cached total when one is known; otherwise a full
        // rescan runs.
        written.ifPresent(new_size -> updateComputedSize(new_size - oldSize));
        // On a failed write the Exceptional carries the exception and the cached size is left
        // unchanged.
        return written.map(_u -> true);
    }

    @Override
    public Exceptional<Boolean> save(final T v, final String key, final long ttl, final Date now) {
        final String path = pathForKey(key);
        final long oldSize = new File(path).length();
        // serializeStream turns the attributes' date into the file's modification time.
        final Exceptional<Long> written = serializeStream(new Tuple.Tuple2<>(v, PersistenceAttrs.of(now, ttl)), path);
        written.ifPresent(new_size -> updateComputedSize(new_size - oldSize));
        return written.map(_u -> true);
    }

    @Override
    public Exceptional<T> load(final String key) {
        // Drops the attributes and keeps only the stored value.
        return loadFull(key).map(t2 -> t2.first);
    }

    @Override
    public Exceptional<Tuple.Tuple2<T, PersistenceAttrs>> loadFull(final String key) {
        return deserializeStream(pathForKey(key));
    }

    @Override
    public Exceptional<Boolean> clear(String... keys) {
        long freed = 0L;
        for (String key : keys) {
            final String path = pathForKey(key);
            final File f = new File(path);
            // Keys with no file are skipped and free nothing; length is read before deleting.
            if (f.exists()){
                freed += f.length();
                f.delete();
            }
        }
        // A negative delta shrinks the cached total; if none is cached, this triggers a rescan of
        // what remains.
        updateComputedSize(-freed);
        return ok;
    }

    @Override
    public Exceptional<Boolean> clear(List<String> keys) {
        long freed = 0L;
        for (String key : keys) {
            final String path = pathForKey(key);
            final File f = new File(path);
            if (f.exists()){
                freed += f.length();
                f.delete();
            }
        }
        updateComputedSize(-freed);
        return ok;
    }

    @Override
    public Exceptional<Boolean> clearAll() {
        final File f_dir = new File(basePath);
        // A missing directory returns early without resetting the cache.
        if (!f_dir.isDirectory()) {
            return ok;
        }
        for (File f : f_dir.listFiles()) {
            if (f.exists()) {
                f.delete();
            }
        }
        // Sets the total to 0 directly instead of rescanning.
        clearComputedSize();
        return ok;
    }

    @Override
    public Exceptional<Long> size() {
        // Uses the cached total when present; only the first call, or one after an uncached
        // update, scans.
        return Exceptional.of(() -> computeSize(false));
    }

    @Override
    public Optional<PersistenceAttrs> attrs(String key) {
        // Reads and deserializes the whole value just to get its attributes.
        return loadFull(key).map(t2 -> t2.second).getOptional();
    }

    @Override
    public boolean exists(final String key) {
        final String path = pathForKey(key);
        final File f = new File(path);
        return f.exists();
    }

    @Override
    public AsyncPersistence<T> async() {
        return new AsyncPersistenceWrapper<>(this);
    }

    private void clearComputedSize() {
        synchronized (this) {
            computedSize = Optional.of(0L);
        }
    }

    /**
     * The delta is signed: positive when files grew, negative when freed. The lock is released
     * before the forced rescan, and the rescan counts the files already on disk, so the delta is
     * not added on top.
     */
    private void updateComputedSize(long deltaFreed) {
        synchronized (this) {
            if (computedSize.isPresent()) {
                computedSize = computedSize.map(s -> s + deltaFreed);
                return;
            }
        }
        computeSize(true);
    }

    // Returns the cached size unless forced or not yet known; otherwise rescans the directory.
    private long computeSize(boolean force) {
        synchronized (this) {
            if (computedSize.isPresent() && !force) {
                return computedSize.get();
            }
        }
        final File f_dir = new File(basePath);
        // A missing directory gives 0 and leaves the cache empty.
        if (!f_dir.isDirectory()) {
            return 0L;
        }
        long s = 0L;
        for (File f : f_dir.listFiles()) {
            if (f.exists()) {
                s += f.length();
            }
        }
        synchronized (this) {
            computedSize = Optional.of(s);
        }
        return s;
    }

    private Exceptional<Tuple.Tuple2<T, PersistenceAttrs>> deserializeStream(final String absolutePath) {
        return Exceptional.of(() -> {
            FileInputStream fis = null;
            try {
                final File f = new File(absolutePath);
                fis = new FileInputStream(absolutePath);
                ObjectInputStream ois = new ObjectInputStream(fis);
                @SuppressWarnings("unchecked")
                T contentDeserialized = (T) ois.readObject();
                // Attributes come from file metadata, the last-modified time and the file length,
                // not from serialized data.
                return new Tuple.Tuple2<>(contentDeserialized, PersistenceAttrs.of(new Date(f.lastModified()), f.length()));
            } catch (Exception e) {
                // Rethrows so Exceptional.of captures the failure; finally still closes the
                // stream.
                throw e;
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception ee) {
                }
            }
        });
    }

    private Exceptional<Long> serializeStream(final Tuple.Tuple2<T, PersistenceAttrs> entry, final String absolutePath) {
        return Exceptional.of(() -> {
            final File f = new File(absolutePath);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(absolutePath);
                final ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(entry.first);
                oos.flush();
                // Closing before setLastModified means the length returned is final and the time
                // is set after the last write; nulling fos stops finally from closing it twice.
                fos.close();
                fos = null;
                // With no date in the attributes, the file is stamped with the current time.
                f.setLastModified(entry.second.date.orElse(new Date()).getTime());
                return f.length();
            } catch (Exception e) {
                throw e;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception ee) {
                }
            }
        });
    }

    private String pathForKey(String key) {
        // Key "user:1" maps to "user_1_" plus its hash digits, then ".cache", inside basePath.
        return basePath + "/" + safeKey(key) + ".cache";
    }

    // The hash suffix keeps keys distinct after unsafe characters are replaced.
    private String safeKey(String key) {
        // Each run of characters other than ASCII letters, digits and underscore collapses to a
        // single underscore.
        return (key + "_" + key.hashCode()).replaceAll("[^A-Za-z0-9_]+", "_");
    }

}
