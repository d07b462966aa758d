/*
 * Declares asynchronous receipt operations: reading single receipts, summary info and monthly
 * lists, plus an update and draft handling.
 */
package it.norlarel.sdk.services;

import com.annimon.stream.Optional;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptDraft;
import it.norlarel.sdk.model.receipt.TFReceiptInfo;
import it.norlarel.sdk.model.receipt.TFReceiptUpdate;

import java.util.List;

import org.jdeferred.Promise;

public interface ReceiptService {

    Promise<TFReceipt, Throwable, Void> get(String receiptId, ServiceRequestMode mode);
    Promise<TFReceiptInfo, Throwable , Void> getReceiptInfo(ServiceRequestMode mode);
    /**
     * Month and year arrive as Strings and select which receipts are listed.
     */
    Promise<List<TFReceipt>, Throwable , Void> list(ServiceRequestMode mode, String month, String year);

    /**
     * The forced flag is handed to the implementation together with the update.
     */
    Promise<Boolean, Throwable, Void> update(TFReceiptUpdate update, boolean forced);
    Promise<Boolean, Throwable, Void> saveDraft(TFReceiptDraft receipt);
    /**
     * Drafts are stored and looked up by key; loadDraft resolves to an empty Optional when nothing
     * is available.
     */
    Promise<Optional<TFReceiptDraft>, Throwable, Void> loadDraft(String key);
    Promise<Boolean, Throwable, Void> clearDraft(String key);
}
