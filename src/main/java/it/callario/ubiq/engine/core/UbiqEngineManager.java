/*
 * Process-wide singleton holding the current acquisition session: the receipt service, the client
 * callback wrapped so it clears itself after firing, and the custom data. addSession replaces
 * whatever session was there, removeSession drops the service and callback, and sendReceipt hands
 * the session's service and custom data to NetworkHelper.
 */
package it.callario.ubiq.engine.core;

import android.app.Activity;
import android.support.annotation.NonNull;

import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.network.services.TFReceiptService;
import it.norlarel.sdk.utils.TFLogger;
import it.callario.ubiq.engine.model.Receipt;

import org.json.JSONObject;

public class UbiqEngineManager {
    private static final String TAG = "UbiqEngineManager";

    private static UbiqEngineManager instance;

    private TFReceiptService receiptService;
    private OneShotCallback oneshotCallback;
    private JSONObject customData;

    private UbiqEngineManager() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized UbiqEngineManager getInstance() {
        if (instance == null) {
            TFLogger.i(TAG, "Initializing UbiqEngine");
            instance = new UbiqEngineManager();
        }
        return instance;
    }

    /**
     * Overwrites the previous session; a null callback leaves no callback stored.
     */
    public void addSession(TFReceiptService tfReceiptService, UbiqEngine.Callback callback,
                           JSONObject customData) {
        receiptService = tfReceiptService;
        oneshotCallback = callback != null ? new OneShotCallback(callback) : null;
        this.customData = customData;
    }

    /**
     * customData is not cleared here; it stays until the next addSession replaces it.
     */
    public void removeSession() {
        receiptService = null;
        oneshotCallback = null;
    }

    /**
     * Returns null when there is no session, or once any method of the wrapped callback has run.
     */
    public synchronized UbiqEngine.Callback getCallback() {
        return oneshotCallback;
    }

    /**
     * Sends the receipt through the service of the current session; does nothing without a session.
     *
     * @param activity the activity used to show error dialogs
     * @param receipt  the class containing the Receipt and its Photo Receipts
     * @param listener notified about the progress of the upload
     */
    public void sendReceipt(Activity activity, Receipt receipt, NetworkHelper.Listener listener) {
        // Without a session, either before addSession or after removeSession, this returns
        // silently and the listener is never called.
        if (receiptService == null) return;
        NetworkHelper.sendReceipt(activity, receiptService, receipt, listener, customData);
    }

    /**
     * An inner class, so that after forwarding a call it can clear the manager's field and
     * getCallback returns null from then on.
     */
    private class OneShotCallback implements UbiqEngine.Callback {
        private UbiqEngine.Callback engineCallback;

        private OneShotCallback(UbiqEngine.Callback engineCallback) {
            this.engineCallback = engineCallback;
        }

        @Override
        public void onDone(@NonNull String receiptId) {
            // Locks the wrapper, not the manager, so it does not exclude getCallback, which
            // synchronizes on the manager.
            synchronized (this) {
                engineCallback.onDone(receiptId);
                // The identity check keeps the field intact if addSession installed a newer
                // session's callback while this one was still pending.
                if (oneshotCallback == this) oneshotCallback = null;
            }
        }

        @Override
        public void onCancel() {
            synchronized (this) {
                engineCallback.onCancel();
                if (oneshotCallback == this) oneshotCallback = null;
            }
        }

        @Override
        public void onError(@NonNull TFError error) {
            synchronized (this) {
                engineCallback.onError(error);
                if (oneshotCallback == this) oneshotCallback = null;
            }
        }
    }
}
