/*
 * Contract for receipt operations: acquiring a receipt, listing and fetching receipts and their
 * photos, checking EAN codes, and managing drafts identified by a ucr string. Every method returns
 * void and delivers its result through a TFCallback.
 */
package it.norlarel.sdk.managers;

import android.content.Context;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.receipt.TFCheckEan;
import it.norlarel.sdk.model.receipt.TFEanChecked;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptDraft;
import it.norlarel.sdk.model.receipt.TFReceiptInfo;

import java.util.List;

import org.json.JSONObject;

public interface TFReceiptManager
{
    /**
     * manual and flash travel as plain flags beside jsonData, and completion is reported as a
     * Boolean.
     */
    void acquireReceipt(final Context context, final boolean manual, final boolean flash, final JSONObject jsonData, final TFCallback<Boolean> callback);
    /**
     * initialRow and listSize bound the list and are passed as plain strings.
     */
    void getReceiptList(final ServiceRequestMode mode, final String initialRow, final String listSize, final TFCallback<List<TFReceipt>> callback);
    /**
     * The photo is addressed by url rather than by receipt id and arrives as raw bytes.
     */
    void getReceiptPhoto(final String url, final TFCallback<byte[]> callback);
    void getReceipt(final ServiceRequestMode mode, final String receiptId, final TFCallback<TFReceipt> callback);
    void getReceiptInfo(final ServiceRequestMode mode, final TFCallback<TFReceiptInfo> callback);
    void checkEan(final TFCheckEan checkEan, final TFCallback<TFEanChecked> callback);
    /**
     * loadDraft and cleanDraft take the ucr directly, while saveDraft and updateReceipt take a
     * whole TFReceiptDraft.
     */
    void loadDraft(final String ucr, final TFCallback<TFReceiptDraft> callback);
    void updateReceipt(final TFReceiptDraft updateDraft, final TFCallback<Boolean> callback);
    void cleanDraft(final String ucr, final TFCallback<Boolean> callback);
    void saveDraft(final TFReceiptDraft saveDraft, final boolean overwrite, final TFCallback<Boolean> callback);
}
