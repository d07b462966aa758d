/*
 * Adapts a Retrofit Call into a TFCall so service methods can return TFCall<X> once
 * TFCallAdapterFactory is registered with Retrofit. A result can be taken through enqueue, which
 * reports to a TFCallback on the main thread, or through promise, which settles a jdeferred
 * promise. Both treat any 2xx status as success and parse other responses' error bodies as TFError
 * JSON, falling back to fixed errors. Both send the same wrapped call, and a Retrofit call can be
 * run only once, so a second run needs clone().
 */
package it.norlarel.sdk.model.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TFCallAdapter<T> implements TFCall<T> {

    /**
     * Wrapped Retrofit call; cancel and clone delegate to it.
     */
    private final Call<T> call;

    /**
     * Package-private, so instances come from the factory below or from clone.
     */
    TFCallAdapter(Call<T> call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public void enqueue(final TFCallback<T> callback) {
        call.enqueue(new Callback<T>() {

            // Callbacks are always delivered on the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call<T> call, final Response<T> response) {
                // Integer division keeps only the status class, e.g. 204 / 100 = 2 succeeds while
                // 304 / 100 = 3 goes to the error path.
                if (response.code() / 100 == 2) {
                    // Taken on the network callback thread before posting, so the runnable needs
                    // only the captured value.
                    final T body = response.body();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } else {
                    try {
                        Gson gson = new GsonBuilder().create();
                        // Reading the error stream is I/O and can throw, so it is done here and
                        // only the finished string is handed to the main thread.
                        final String jsonString = response.errorBody().string();

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // An empty body makes Gson return null and malformed JSON
                                    // throws; either way the callback gets SERVER_ERROR.
                                    TFError error = gson.fromJson(jsonString, TFError.class);
                                    callback.onFail(error != null ? error : TFError.SERVER_ERROR);
                                } catch (Exception e) {
                                    callback.onFail(TFError.SERVER_ERROR);
                                }
                            }
                        });

                    } catch (IOException e) {
                        // The error body could not be read, so this is reported like a connection
                        // failure.
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(TFError.DEFAULT_ERROR);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Reached when no HTTP response arrived, including when the call was cancelled.
                t.printStackTrace();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(TFError.DEFAULT_ERROR);
                    }
                });
            }
        });
    }

    @Override
    public Promise<T, TFCallException, Void> promise() {
        // Settled on Retrofit's callback thread, then wrapped before being returned.
        final DeferredObject<T, TFCallException, Void> deferred = new DeferredObject<>();
        call.enqueue(new Callback<T>() {

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.code() / 100 == 2) {
                    deferred.resolve(response.body());
                } else {
                    try {
                        // Here reading and parsing share one try, so a malformed body rejects with
                        // DEFAULT_ERROR, while enqueue reports SERVER_ERROR for the same case.
                        TFError error = new GsonBuilder().create().fromJson(response.errorBody().string(), TFError.class);
                        TFCallException ex = new TFCallException(error != null ? error : TFError.SERVER_ERROR);
                        deferred.reject(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        deferred.reject(new TFCallException(TFError.DEFAULT_ERROR));
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                t.printStackTrace();
                // The original throwable is kept as the exception's cause.
                deferred.reject(new TFCallException(TFError.DEFAULT_ERROR, t));
            }
        });

        // The Android wrapper lets done and fail listeners run on the UI thread, not on the
        // network thread.
        return new AndroidDeferredObject<T, TFCallException, Void>(deferred).promise();
    }

    @Override
    public TFCall<T> clone() {
        // Copies the request unsent, so it can be issued again after this one has run or been
        // cancelled.
        return new TFCallAdapter<>(call.clone());
    }

    public static class TFCallAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(final Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try its other adapter factories for non-TFCall return
            // types.
            if (getRawType(type) != TFCall.class) {
                return null;
            }
            if (!(type instanceof ParameterizedType)) {
                throw new IllegalStateException("TFCall must have generic type (e.g., TFCall<ResponseBody>)");
            }
            // For TFCall<User> this is User, the type the Retrofit converter parses the body into.
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) type);
            return new CallAdapter<Object, TFCall<?>>() {

                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public TFCall<Object> adapt(Call<Object> call) {
                    return new TFCallAdapter<>(call);
                }
            };
        }
    }
}
