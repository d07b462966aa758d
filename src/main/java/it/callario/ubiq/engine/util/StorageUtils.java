/*
 * Saves images and raw bytes to files, mostly under an app-private temporary photo folder in the
 * Android cache directory. The blocking save overloads do the writing, and each saveAsync runs one
 * of them on a new thread and reports the outcome through SaveFileCallback. wipeCache clears the
 * files that getCacheDir's folder holds.
 */
package it.callario.ubiq.engine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import it.norlarel.sdk.utils.TFLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class StorageUtils {

    private static final String TAG = StorageUtils.class.getSimpleName();

    private static final String CACHE_SUBDIR = "ubiq-temp-photos";

    /**
     * Creates the subfolder on first use, so callers can build paths in it without checking that
     * it exists.
     */
    public static File getCacheDir(Context context) {
        File cache = new File(context.getCacheDir(), CACHE_SUBDIR);
        if (!cache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    public static File getFileInCache(Context context, String filename) {
        return new File(getCacheDir(context), filename);
    }

    /**
     * Encodes as JPEG, where quality is Bitmap.compress's 0 to 100 scale, and returns the same
     * file it was given so calls can be chained.
     */
    public static File save(Bitmap bitmap, File file, int quality) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        }
        return file;
    }

    /**
     * Starts a new thread on every call. The callback runs on that worker thread, not the
     * caller's, and only an IOException leads to onError.
     */
    public static void saveAsync(final Bitmap bitmap, final File file, final SaveFileCallback callback, final int quality) {
        Thread t = new Thread(() -> {
            try {
                save(bitmap, file, quality);
                if (callback != null) {
                    callback.onDone(file);
                }
            } catch (IOException e) {
                TFLogger.e(TAG, "Could not save file", e);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
        t.start();
    }

    /**
     * Writes the bytes from the buffer's position up to its limit and moves the position forward.
     * A caller that saves the same buffer again must rewind it first.
     */
    public static void save(ByteBuffer byteBuffer, File file) throws IOException {
        try (FileChannel fc = new FileOutputStream(file).getChannel()) {
            fc.write(byteBuffer);
        }
    }

    public static void save(byte[] byteArray, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(byteArray);
        }
    }

    /**
     * When callbackHandler is given, the callback is posted to that handler's thread, for example
     * the main looper for UI updates. Otherwise it runs on the worker thread.
     */
    public static void saveAsync(final ByteBuffer byteBuffer, final File file, final SaveFileCallback callback, final Handler callbackHandler) {
        Thread t = new Thread(() -> {
            try {
                save(byteBuffer, file);
                if (callback != null) {
                    if (callbackHandler != null) {
                        callbackHandler.post(() -> callback.onDone(file));
                    } else {
                        callback.onDone(file);
                    }
                }
            } catch (IOException e) {
                TFLogger.e(TAG, "Could not save file", e);
                if (callback != null) {
                    if (callbackHandler != null) {
                        callbackHandler.post(callback::onError);
                    } else {
                        callback.onError();
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Same flow as the ByteBuffer overload, with the byte array written whole.
     */
    public static void saveAsync(final byte[] byteArray, final File file, final SaveFileCallback callback, final Handler callbackHandler) {
        Thread t = new Thread(() -> {
            try {
                save(byteArray, file);
                if (callback != null) {
                    if (callbackHandler != null) {
                        callbackHandler.post(() -> callback.onDone(file));
                    } else {
                        callback.onDone(file);
                    }
                }
            } catch (IOException e) {
                TFLogger.e(TAG, "Could not save file", e);
                if (callback != null) {
                    if (callbackHandler != null) {
                        callbackHandler.post(callback::onError);
                    } else {
                        callback.onError();
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Exactly one of these methods is called per save, and only when a callback was supplied.
     */
    public interface SaveFileCallback {
        void onDone(File file);
        void onError();
    }

    public static void wipeCache(Context context) {
        File dir = getCacheDir(context);
        // listFiles returns null when the folder cannot be read, and the method then returns
        // without deleting anything.
        File[] files = dir.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            // Only regular files at the top level are deleted. Subfolders and their contents are
            // left in place.
            if (file.isDirectory()) {
                continue;
            }
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    /* Can't instantiate this class */
    private StorageUtils() {}
}
