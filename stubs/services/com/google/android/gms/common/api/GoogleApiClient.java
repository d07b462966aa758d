package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' GoogleApiClient (Play services are not on the device here):
 * holds the options of the APIs added to it. The stand-in services are always there, so it never
 * fails to connect.
 */
public class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    private final Map<Api<?>, Object> options;

    GoogleApiClient(Map<Api<?>, Object> options) {
        this.options = options;
    }

    /** The options the client was built with for this API (null if not added). */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) options.get(api);
    }

    public void stopAutoManage(FragmentActivity activity) {
        Log.d(TAG, "stopAutoManage " + activity);
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Map<Api<?>, Object> options = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(options);
        }
    }
}
