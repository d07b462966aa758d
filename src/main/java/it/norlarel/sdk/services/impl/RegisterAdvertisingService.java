/*
 * Fetches the device advertising ID off the main thread and hands it to a callback. doInBackground
 * asks Google Play services for the ID, logs any of three checked failures and returns null in
 * those cases. onPostExecute then passes the result, which may be null, to the listener on the UI
 * thread.
 */
package it.norlarel.sdk.services.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import it.norlarel.sdk.utils.TFLogger;

import java.io.IOException;

public class RegisterAdvertisingService extends AsyncTask<Void, Void, String> {

        private static final String TAG = RegisterAdvertisingService.class.getCanonicalName();

        private Context context;
        private RegisterAdvertisingCompletionListener listener;

        public RegisterAdvertisingService(Context context, RegisterAdvertisingCompletionListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // getAdvertisingIdInfo blocks while it talks to Google Play services, which is why
                // the call sits in doInBackground and not on the caller's thread.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
                return adInfo != null ?  adInfo.getId() : null;
            } catch(IOException ex) {
                TFLogger.d(TAG, "RegisterAdvertisingService: IOException -> " + ex.getMessage());
            } catch(GooglePlayServicesNotAvailableException ex) {
                TFLogger.d(TAG, "RegisterAdvertisingService: GooglePlayServicesNotAvailableException -> " + ex.getMessage());
            } catch(GooglePlayServicesRepairableException ex) {
                TFLogger.d(TAG, "RegisterAdvertisingService: GooglePlayServicesRepairableException -> " + ex.getMessage());
            }
            // Reached only after a caught exception, so the listener cannot tell a failure apart
            // from a missing ID.
            return null;
        }

        @Override
        protected void onPostExecute(String advId) {
            // With a null listener the ID is fetched and then dropped.
            if (listener != null)
                listener.onComplete(advId);
        }

        public interface RegisterAdvertisingCompletionListener {
            void onComplete(String advId);
        }
    }
