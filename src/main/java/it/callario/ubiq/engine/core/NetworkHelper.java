/*
 * Uploads a receipt in two stages: a form POST creates the receipt on the server, then its photos
 * are posted one at a time as multipart requests, in queue order. sendReceipt builds a fresh
 * helper per upload. postRequestCreateReceipt refills the queue from the receipt, the receipt
 * listener stores the returned id on the receipt and starts the photo loop, and the photo listener
 * pops the queue head and either sends the next photo or reports onComplete. On a failure a dialog
 * that cannot be dismissed offers a retry of the failed stage or a cancel that reports onError; if
 * the activity is destroyed, the error goes straight to the listener.
 */
package it.callario.ubiq.engine.core;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import it.norlarel.sdk.R;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.network.services.TFReceiptService;
import it.norlarel.sdk.utils.TFLogger;
import it.callario.ubiq.engine.model.PhotoReceipt;
import it.callario.ubiq.engine.model.Receipt;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

// just a delegation pattern-like class
@SuppressWarnings("WeakerAccess")
public class NetworkHelper {
    private static final String TAG = "NetworkHelper";

    private final Activity activity;
    private final Receipt receipt;
    private final TFReceiptService receiptService;

    /**
     * Optional; when non-null it is added under the "customData" key to the receipt creation JSON
     * only, not to the photo requests.
     */
    private final JSONObject customData;

    private final Listener serviceListener;
    /**
     * Photos still to upload. The head is the photo in flight: it stays in the queue until its
     * response is parsed, so a retry resends the same photo.
     */
    private final LinkedList<PhotoReceipt> linkedList;

    private final ReceiptNetworkListener receiptNetworkListener;
    private final PhotoReceiptNetworkListener photoReceiptNetworkListener;

    /**
     * May be null, since every call is guarded. On success the order is onCreated once,
     * onPhotoReceiptSent once per photo, then onComplete; onError comes only after the user
     * cancels a dialog or when the activity is destroyed.
     */
    @SuppressWarnings("unused")
    public interface Listener {
        void onCreated();

        void onPhotoReceiptSent();

        void onComplete();

        void onError(@NonNull TFError tfError);
    }

    /**
     * Private: instances come only from sendReceipt, and after that the helper is reachable only
     * through its pending callbacks and dialogs.
     */
    private NetworkHelper(Activity activity, Receipt receipt, TFReceiptService tfReceiptService,
                          Listener listener, JSONObject customData) {
        this.activity = activity;
        this.receipt = receipt;
        this.receiptService = tfReceiptService;
        serviceListener = listener;
        linkedList = new LinkedList<>();
        this.customData = customData;

        // Runs after a photo response parses as JSON. Example with three photos: each run removes
        // one head and fires onPhotoReceiptSent, so the queue goes 3→2→1→0, and on the third run
        // the empty queue triggers onComplete instead of another upload.
        photoReceiptNetworkListener = jsonResponse -> {
            // remove head
            linkedList.removeFirst();
            if (serviceListener != null) serviceListener.onPhotoReceiptSent();

            // in queue
            if (!linkedList.isEmpty()) postRequestAddPhoto();
            else if (serviceListener != null) serviceListener.onComplete();
        };

        // The id is written into receipt.idReceipt before the first photo request is built, so the
        // photo JSON can be built after the receipt exists on the server.
        receiptNetworkListener = idReceipt -> {
            // receipt created on the server
            if (serviceListener != null) serviceListener.onCreated();

            // upload photoReceipts
            receipt.idReceipt = idReceipt;
            postRequestAddPhoto();
        };
    }

    public static void sendReceipt(Activity activity, TFReceiptService receiptService, Receipt receipt,
                                   Listener listener, JSONObject customData) {
        new NetworkHelper(activity, receipt, receiptService, listener, customData).postRequestCreateReceipt();
    }

    /**
     * Retry here reruns the whole creation request, which also rebuilds the photo queue from the
     * receipt.
     */
    private void showReceiptErrorDialog(@Nullable TFError tfError) {
        // A dialog cannot be shown on a destroyed activity, so the error is reported directly and
        // no retry is offered.
        if (activity.isDestroyed()) {  // kinda thing that "shouldn't" happen
            if (serviceListener != null) {
                // Failures without a service error pass null, and onError needs a non-null value,
                // so DEFAULT_ERROR is used in their place.
                serviceListener.onError(tfError == null ? TFError.DEFAULT_ERROR : tfError);
            }
        } else {
            // Network callbacks are not guaranteed to run on the main thread, and the dialog must
            // be built there.
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle(R.string.ubiq_sdkp_sending_receipt_dialog_title)
                    .setMessage(R.string.ubiq_sdkp_sending_receipt_dialog_error_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ubiq_sdkp_sending_receipt_dialog_confirm, (dialog, which) -> postRequestCreateReceipt())
                    .setNeutralButton(R.string.ubiq_sdkp_sending_receipt_dialog_cancel,
                            (dialog, which) -> {
                                if (serviceListener != null) {
                                    serviceListener.onError(tfError == null ? TFError.DEFAULT_ERROR : tfError);
                                }
                            })
                    .show());
        }
    }

    /**
     * Unlike the receipt dialog, retry resends only the current queue head; the receipt is not
     * created again and photos already removed are not resent.
     */
    private void showReceiptPhotoErrorDialog(@Nullable TFError tfError) {
        if (activity.isDestroyed()) {  // kinda thing that "shouldn't" happen
            if (serviceListener != null)
                serviceListener.onError(tfError == null ? TFError.DEFAULT_ERROR : tfError);
        } else {
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                    .setTitle(R.string.ubiq_sdkp_sending_receipt_dialog_title)
                    .setMessage(R.string.ubiq_sdkp_sending_receipt_dialog_error_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ubiq_sdkp_sending_receipt_dialog_confirm,
                            (dialog, which) -> postRequestAddPhoto())
                    .setNeutralButton(R.string.ubiq_sdkp_sending_receipt_dialog_cancel,
                            (dialog, which) -> {
                                if (serviceListener != null)
                                    serviceListener.onError(tfError == null ? TFError.DEFAULT_ERROR : tfError);
                            }).show());
        }
    }

    interface ReceiptNetworkListener {
        void onFinish(String idReceipt);
    }

    interface PhotoReceiptNetworkListener {
        void onFinish(JSONObject jsonResponse);
    }

    /**
     * Post request to create the Receipt on the remote server
     */
    private void postRequestCreateReceipt() {
        // Clearing first means a retry of the creation does not queue the same photos twice.
        linkedList.clear();
        linkedList.addAll(receipt.getPhotoReceipts());
        final JSONObject jsonObject;
        try {
            jsonObject = receipt.getJSONParams();
            if (customData != null)
                jsonObject.put("customData", customData);
        } catch (JSONException e) {
            TFLogger.e(TAG, "Send receipt: null response", null);
            showReceiptErrorDialog(null);
            return;
        }
        // The whole receipt JSON travels as a string in a single "dataValue" form field.
        final FormBody formBody = new FormBody.Builder()
                .add("dataValue", jsonObject.toString())
                .build();

        // The request runs asynchronously; the callback then either moves on to the photo upload
        // or opens the retry dialog.
        receiptService.createNewReceipt(formBody).enqueue(new TFCallback<ResponseBody>() {
            @Override
            public void onSuccess(@Nullable ResponseBody responseBody) {
                TFLogger.d(TAG, "Send Receipt (onSuccess)");
                if (responseBody != null) {
                    try {
                        String resp = responseBody.string();
                        TFLogger.d(TAG, "Send Receipt: " + resp);
                        JSONObject jsonResp = new JSONObject(resp);
                        // The response must contain an object "receipt" with a string "id"; if
                        // either is missing a JSONException is thrown and the retry dialog is
                        // shown.
                        String receiptId = jsonResp.getJSONObject("receipt").getString("id");
                        receiptNetworkListener.onFinish(receiptId);
                    } catch (JSONException | IOException e) {
                        TFLogger.e(TAG, "Error sending the receipt", e);
                        showReceiptErrorDialog(null);
                    }
                } else {
                    TFLogger.e(TAG, "Send receipt: null response", null);
                    showReceiptErrorDialog(null);
                }
            }

            @Override
            public void onFail(@NonNull TFError err) {
                TFLogger.e(TAG, "Send receipt: " + err.errorMessage + "(" + err.errorCode + ")", null);
                // The service error is passed on, so cancelling the dialog reports it to the
                // listener instead of the default error.
                showReceiptErrorDialog(err);
            }
        });
    }

    private void postRequestAddPhoto() {
        final File file;
        final JSONObject jsonObject;

        try {
            // getFirst reads the head without removing it; removal happens only in the photo
            // listener.
            PhotoReceipt photoReceipt = linkedList.getFirst();
            if (photoReceipt == null) {   // boh? credo possa "capitare"
                TFLogger.e(TAG, "null element in the receipt queue?!?", null);
                showReceiptPhotoErrorDialog(null);
                return;
            }
            file = photoReceipt.filePath;
            jsonObject = photoReceipt.getJSONParams();
        } catch (JSONException e) {
            showReceiptPhotoErrorDialog(null);
            return;
        }

        // Each part pairs the photo JSON in "dataValue" with the file itself, sent as image/jpeg
        // under "photoReceipt" and carrying its own file name.
        final MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("dataValue", jsonObject.toString())
                .addFormDataPart("photoReceipt", file.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        receiptService.addPhotoToReceipt(formBody).enqueue(new TFCallback<ResponseBody>() {
            @Override
            public void onSuccess(@Nullable ResponseBody responseBody) {
                TFLogger.d(TAG, "Send Receipt Photo (onSuccess)");
                if (responseBody != null) {
                    try {
                        String resp = responseBody.string();
                        JSONObject jsonResp = new JSONObject(resp);
                        // Any JSON object counts as success; its content is not checked before the
                        // queue advances.
                        photoReceiptNetworkListener.onFinish(jsonResp);
                    } catch (JSONException | IOException e) {
                        TFLogger.e(TAG, "Error sending the photo", e);
                        showReceiptPhotoErrorDialog(null);
                    }
                } else {
                    TFLogger.e(TAG, "Send photo: null response", null);
                    showReceiptPhotoErrorDialog(null);
                }
            }

            @Override
            public void onFail(@NonNull TFError err) {
                TFLogger.e(TAG, "Send photo: " + err.errorMessage + "(" + err.errorCode + ")", null);
                showReceiptPhotoErrorDialog(err);
            }
        });
    }
}
