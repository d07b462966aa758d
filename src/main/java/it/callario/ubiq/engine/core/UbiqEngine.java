package it.callario.ubiq.engine.core;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.network.services.TFReceiptService;
import it.callario.ubiq.engine.ui.PhotoReceiptActivity;

import org.json.JSONObject;

/**
 * Entry point of the engine. The outcome of an acquisition is reported through the Callback.
 */
public class UbiqEngine {

    private UbiqEngine() { /* do not instantiate */ }

    /**
     * Starts an acquisition. The outcome arrives on callback, which may be null.
     */
    public static void acquireReceipt(Context context, @NonNull TFReceiptService tfReceiptService,
                                      boolean introTutorial, boolean introHelp, JSONObject customData,
                                      @Nullable Callback callback) {
        // The session is registered before the activity starts so the activity finds the service
        // and callback. It replaces any earlier session.
        UbiqEngineManager.getInstance().addSession(tfReceiptService, callback, customData);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context.
        context.startActivity(new Intent(context, PhotoReceiptActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(GlobalConstants.BUNDLE_INTRO_TUTORIAL, introTutorial)
                .putExtra(GlobalConstants.BUNDLE_INTRO_HELP, introHelp));
    }

    public interface Callback {

        /**
         * The receipt acquisition completed
         *
         * @param receiptId id of the receipt
         */
        void onDone(@NonNull String receiptId);

        /**
         * The acquisition was cancelled
         */
        void onCancel();

        /**
         * The acquisition failed with an error.
         *
         * @param error the error that caused the acquisition to fail.
         */
        void onError(@NonNull TFError error);
    }
}
