/*
 * Wraps the receipt network service with caching and keeps receipt drafts in local storage. Lists,
 * single receipts and receipt info go through the asynchronous cache under keys built from fixed
 * prefixes, and the list key is extended by its sort parameters. A fetched list also clears the
 * cached single-receipt entries. Drafts are saved, loaded and cleared in storage under a prefix
 * plus the receipt id, while updates go straight to the network without caching.
 */
package it.norlarel.sdk.services.impl;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;

import it.norlarel.sdk.internal.commons.ExceptionalPromise;
import it.norlarel.sdk.internal.deferred.DeferredManagerExt;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistence;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptDraft;
import it.norlarel.sdk.model.receipt.TFReceiptInfo;
import it.norlarel.sdk.model.receipt.TFReceiptUpdate;
import it.norlarel.sdk.network.services.TFReceiptService;
import it.norlarel.sdk.services.ReceiptService;
import it.norlarel.sdk.utils.TFCacheKeys;
import it.norlarel.sdk.utils.TFCacheUtils;
import it.norlarel.sdk.utils.TFStorageKeys;

import java.io.Serializable;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.DoneFilter;
import org.jdeferred.Promise;

public class ReceiptServiceImpl implements ReceiptService {


    private DeferredManagerExt manager;
    private AsyncPersistenceCache cache;
    private AsyncPersistence<Serializable> storage;
    private TFReceiptService receiptService;

    public ReceiptServiceImpl(DeferredManagerExt manager,
                              AsyncPersistenceCache cache,
                              AsyncPersistence<Serializable> storage,
                              TFReceiptService receiptService) {

        this.manager = manager;
        this.cache = cache;
        this.receiptService = receiptService;
        this.storage = storage;
    }

    @Override
    public Promise<List<TFReceipt>, Throwable, Void> list(ServiceRequestMode mode, String orderBy,String orderType) {

        String cacheKey = TFCacheKeys.RECEIPT_LIST.toString();
        // The sort pair is folded into the key only when both are non-null, so each ordering is
        // cached separately, e.g. "date" and "desc" give the list prefix followed by #date#desc.
        // With either one null the plain key is used, while the network call still receives both
        // values.
        if(orderBy!=null && orderType!=null){
            cacheKey +="#"+orderBy+"#"+orderType;
            // The clearing callback sits inside the supplier, so it runs only when the cache
            // invokes the network call and that call succeeds, not when the list is served from
            // cache.
            return cache.caching(cacheKey, mode, () -> receiptService.list(orderBy,orderType).promise()
                    .then(new DoneCallback<List<TFReceipt>>() {
                        @Override
                        public void onDone(List<TFReceipt> result) {

                            // Try to clear receipt get cache
                            TFCacheUtils.getInstance().clearCache(TFCacheKeys.RECEIPT_GET.toString());

                        }
                    })
            );
        }else{
            return cache.caching(cacheKey, mode, () -> receiptService.list(orderBy,orderType).promise()
                    .then(new DoneCallback<List<TFReceipt>>() {
                        @Override
                        public void onDone(List<TFReceipt> result) {

                            // Try to clear receipt get cache
                            TFCacheUtils.getInstance().clearCache(TFCacheKeys.RECEIPT_GET.toString());

                        }
                    })
            );
        }

    }

    @Override
    public Promise<TFReceipt, Throwable, Void> get(String id, ServiceRequestMode mode) {

        // Entries are keyed by the get prefix plus the id, the same prefix the list callbacks
        // clear.
        return cache.caching(
                TFCacheKeys.RECEIPT_GET.toString() + id,
                mode,
                () -> receiptService.get(id).promise());
    }

    @Override
    public Promise<Boolean, Throwable, Void> update(TFReceiptUpdate receiptUpdate, boolean allowMock) {

        // Not cached; a successful update is reported as true and a network failure reaches the
        // caller as a rejection.
        return receiptService.update(receiptUpdate).promise()
                .then(new DoneFilter<Void, Boolean>() {
                    @Override
                    public Boolean filterDone(Void result) {
                        return true;
                    }
                });
    }

    @Override
    public Promise<Optional<TFReceiptDraft>, Throwable, Void> loadDraft(String idReceipt) {

        // Reads the draft from storage under the draft prefix plus the receipt id, the same key
        // saveDraft and clearDraft use.
        return ExceptionalPromise.of(
                this.storage.load(TFStorageKeys.RECEIPTDRAFT.toString() + idReceipt)
                        .then(new DoneFilter<Serializable, TFReceiptDraft>() {
                            @Override
                            public TFReceiptDraft filterDone(Serializable res) {
                                // A stored value of another type fails the cast and is replaced by
                                // an empty draft; a null value passes the cast as null.
                                try {
                                    return (TFReceiptDraft) res;
                                } catch (Exception e) {
                                    return new TFReceiptDraft();
                                }
                            }
                        })
        ).then(new DoneFilter<Exceptional<TFReceiptDraft>, Optional<TFReceiptDraft>>() {
            @Override
            public Optional<TFReceiptDraft> filterDone(Exceptional<TFReceiptDraft> tfReceiptDraftExceptional) {
                // getOptional yields an empty Optional when the Exceptional holds no value, so a
                // null draft comes back as empty.
                return tfReceiptDraftExceptional.getOptional();
            }
        });
    }

    @Override
    public Promise<Boolean, Throwable, Void> saveDraft(TFReceiptDraft draft) {

        // The key comes from the draft's own receipt id, so loadDraft with that id finds it. The
        // storage result is replaced by true whatever its value, e.g. false still becomes true.
        return storage.save(draft, TFStorageKeys.RECEIPTDRAFT.toString() + draft.getIdReceipt())
                .then(new DoneFilter<Boolean, Boolean>() {
                    @Override
                    public Boolean filterDone(Boolean result) {
                        return true;
                    }
                });
    }

    @Override
    public Promise<Boolean, Throwable, Void> clearDraft(String idReceipt) {

        // As with saving, the Boolean from storage is discarded and success is reported as true.
        return storage.clear(TFStorageKeys.RECEIPTDRAFT.toString() + idReceipt)
                .then(new DoneFilter<Boolean, Boolean>() {
                    @Override
                    public Boolean filterDone(Boolean result) {
                        return true;
                    }
                });
    }

    @Override
    public Promise<TFReceiptInfo, Throwable, Void> getReceiptInfo(ServiceRequestMode mode) {

        // One fixed key with no parameters, so there is a single cached receipt info entry.
        String cacheKey = TFCacheKeys.RECEIPT_INFO.toString();
        return cache.caching(cacheKey, mode, () -> receiptService.getReceiptInfo().promise());
    }

}
