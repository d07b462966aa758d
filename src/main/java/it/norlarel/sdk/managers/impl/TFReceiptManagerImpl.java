/*
 * Receipt operations are carried out here through a promise-based ReceiptService, which is built
 * over the network receipt service and the storage caches, plus a few direct network calls. Each
 * promise's done and fail outcome becomes a TFCallback onSuccess or onFail. A draft comes from
 * local storage or is rebuilt from the server receipt. Saving or submitting a draft always stores
 * it locally before anything is sent. What is sent is a TFReceiptUpdate, built by comparing the
 * draft's rewards with the original receipt's aggregated rewards. A final submission, and a
 * receipt captured while online, both clear the RECEIPT_ALL and RECEIPT_INFO cache entries.
 */
package it.norlarel.sdk.managers.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import it.norlarel.sdk.aspect.TFTraceAOP;
import it.norlarel.sdk.internal.deferred.AndroidDeferredManagerExt;
import it.norlarel.sdk.managers.TFReceiptManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.receipt.TFCheckEan;
import it.norlarel.sdk.model.receipt.TFEanChecked;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptDraft;
import it.norlarel.sdk.model.receipt.TFReceiptField;
import it.norlarel.sdk.model.receipt.TFReceiptInfo;
import it.norlarel.sdk.model.receipt.TFReceiptReward;
import it.norlarel.sdk.model.receipt.TFReceiptRewardUpdate;
import it.norlarel.sdk.model.receipt.TFReceiptUpdate;
import it.norlarel.sdk.model.receipt.TFReceiptUpdateOperation;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.network.services.TFReceiptService;
import it.norlarel.sdk.services.ReceiptService;
import it.norlarel.sdk.services.impl.ReceiptServiceImpl;
import it.norlarel.sdk.storage.StorageService;
import it.norlarel.sdk.utils.TFCacheKeys;
import it.norlarel.sdk.utils.TFCacheUtils;
import it.norlarel.sdk.utils.TFLogger;
import it.callario.ubiq.engine.core.UbiqEngine;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.json.JSONObject;

public class TFReceiptManagerImpl implements TFReceiptManager {

    static final String TAG = TFReceiptManagerImpl.class.getSimpleName();
    /**
     * Used directly only for the promotion service in checkEan and for the receipt service passed
     * to UbiqEngine in acquireReceipt.
     */
    private TFNetworkManagerImpl networkManager;
    /**
     * Layer that combines local cache and storage with the network; it serves list, get, draft
     * storage, update and receipt info.
     */
    private ReceiptService receiptService;
    /**
     * Raw network receipt service, used here only to download photos without going through
     * receiptService.
     */
    private TFReceiptService tfReceiptService;

    public TFReceiptManagerImpl(TFNetworkManagerImpl networkManager, StorageService storageService,
                                AndroidDeferredManagerExt deferredManager) {
        TFLogger.i(TAG, "Init TFReceiptManager");
        this.networkManager = networkManager;
        this.tfReceiptService = networkManager.getReceiptService();
        // The same network receipt service held in tfReceiptService is also handed to
        // ReceiptServiceImpl, so both paths reach one network client.
        this.receiptService = new ReceiptServiceImpl(deferredManager, storageService.getAsyncCache(), storageService.getAsyncStorage(), networkManager.getReceiptService());
    }

    @TFTraceAOP.Trace
    @Override
    public void getReceiptList(ServiceRequestMode requestMode, String initialRow, String listSize, final TFCallback<List<TFReceipt>> callback) {
        receiptService
                .list(requestMode, initialRow, listSize)
                .done(new DoneCallback<List<TFReceipt>>() {
                    @Override
                    public void onDone(List<TFReceipt> tfReceipts) {
                        // Logs only the receipt ids, collected into a list, rather than the whole
                        // receipts.
                        TFLogger.d(TAG, "Receipt from server" + Stream.of(tfReceipts)
                                .map(tfReceipt -> tfReceipt.getReceiptId())
                                .collect(Collectors.toList())
                                .toString());

                        if (callback != null) {
                            callback.onSuccess(tfReceipts);
                        }
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable throwable) {
                        TFLogger.e(TAG, "getReceiptList failed", null);
                        if (callback != null) {
                            callback.onFail(TFError.fromThrowable(throwable));
                        }
                    }
                });
    }

    @Override
    @TFTraceAOP.Trace
    public void getReceipt(ServiceRequestMode requestMode, String receiptId, TFCallback<TFReceipt> callback) {
        receiptService
                .get(receiptId, requestMode)
                .done(result -> {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                })
                .fail(throwable -> {
                    TFLogger.e(TAG, "getReceipt failed", null);
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(throwable));
                    }
                });
    }

    @Override
    @TFTraceAOP.Trace
    public void loadDraft(String receiptId, final TFCallback<TFReceiptDraft> callback) {
        receiptService.loadDraft(receiptId)
                .done(result -> {
                    receiptService.get(receiptId, ServiceRequestMode.Normal)
                            .done(tfReceipt -> {
                                // Only OPEN receipts keep edits across loads; for the other
                                // statuses, local changes are not shown.
                                if (tfReceipt.getStatus() == TFReceipt.TFReceiptStatus.OPEN) {
                                    if (result.isPresent()) {
                                        TFLogger.d(TAG, "reading draft from storage");
                                        if (callback != null) {
                                            callback.onSuccess(result.get());
                                        }
                                    } else {
                                        TFLogger.e(TAG, "reading draft from server", null);
                                        TFReceiptDraft draft = createDraftFromOriginalRecepit(tfReceipt);
                                        TFLogger.d(TAG, "save draft after merging with data from server");
                                        // Saving before answering means the next loadDraft finds
                                        // this draft in storage. The callback receives the draft
                                        // object itself, not the save result.
                                        receiptService.saveDraft(draft)
                                                .done(rows -> { if (callback != null) { callback.onSuccess(draft); } })
                                                .fail(throwable -> {
                                                    TFLogger.e(TAG, "save draft failed", null);
                                                    if (callback != null) {
                                                        callback.onFail(TFError.fromThrowable(throwable));
                                                    }
                                                });
                                    }
                                } else {
                                    // The draft is built from original receipt
                                    TFReceiptDraft draft = createDraftFromOriginalRecepit(tfReceipt);
                                    if (callback != null) {
                                        callback.onSuccess(draft);
                                    }
                                }
                            }).fail(throwable -> {
                        TFLogger.e(TAG, "getReceipt failed", null);
                        if (callback != null) {
                            callback.onFail(TFError.fromThrowable(throwable));
                        }
                    });
                })
                .fail(throwable -> {
                    TFLogger.e(TAG, "load draft failed", null);
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(throwable));
                    }
                });
    }

    /**
     * Copies every field to check into the draft and turns each aggregated reward into a
     * TFReceiptRewardUpdate. createUpdateFromDraft later compares these copies with the original
     * receipt kept on the draft.
     */
    private TFReceiptDraft createDraftFromOriginalRecepit(TFReceipt tfReceipt) {
        TFReceiptDraft tfReceiptDraft = new TFReceiptDraft();
        tfReceiptDraft.setOriginalReceipt(tfReceipt);
        tfReceiptDraft.setIdReceipt(tfReceipt.getReceiptId());
        for (TFReceiptField tfReceiptField : tfReceipt.getFieldsToCheck()) {
            tfReceiptDraft.addField(tfReceiptField);
        }
        for (TFReceiptReward tfReceiptReward : tfReceipt.getAggregatedRewards()) {
            TFReceiptRewardUpdate tfReceiptRewardUpdate = new TFReceiptRewardUpdate();
            tfReceiptRewardUpdate.setPromoId(tfReceiptReward.getPromoId());
            tfReceiptRewardUpdate.setPromoTitle(tfReceiptReward.getPromoTitle());
            tfReceiptRewardUpdate.setRewardMessage(tfReceiptReward.getRewardMessage());
            tfReceiptRewardUpdate.setStatus(tfReceiptReward.getStatus());
            tfReceiptRewardUpdate.setRewardType(tfReceiptReward.getRewardType());
            tfReceiptRewardUpdate.setMoneyReward(tfReceiptReward.getMoneyReward());
            tfReceiptRewardUpdate.setCurrencyReward(tfReceiptReward.getCurrencyReward());
            tfReceiptRewardUpdate.setRewardsCount(tfReceiptReward.getRewardsCount());
            // Both counts start equal. createUpdateFromDraft picks EDIT_EAN over EDIT only while
            // the user has left the count unchanged, for example original 2 and current 2.
            tfReceiptRewardUpdate.setOriginalRewardCount(tfReceiptReward.getRewardsCount());
            tfReceiptRewardUpdate.setItemCount(tfReceiptReward.getItemCount());
            tfReceiptRewardUpdate.setOldItems(tfReceiptReward.getOldItems());
            tfReceiptRewardUpdate.setExternalMessage(tfReceiptReward.getExternalMessage());

            // A null action marks the reward as untouched; createUpdateFromDraft skips rewards
            // without an action, so an unedited reward sends nothing.
            tfReceiptRewardUpdate.setAction(null);
            tfReceiptDraft.addUpdatedReward(tfReceiptRewardUpdate);
        }
        return tfReceiptDraft;
    }

    /**
     * Local save comes first, and the update is built and sent only after it succeeds; a failed
     * save ends with onFail and nothing is sent. validForApprovation both sets the update's draft
     * flag and is passed to receiptService.update. On success with false, caches and the stored
     * draft are cleared before the callback gets the update result.
     */
    private void saveAndUpdate(TFReceiptDraft draft, boolean validForApprovation, TFCallback<Boolean> callback) {
        receiptService.
                saveDraft(draft)
                .done(result -> {
                    TFReceiptUpdate tfReceiptUpdate = createUpdateFromDraft(draft);
                    tfReceiptUpdate.setDraft(validForApprovation);

                    receiptService
                            .update(tfReceiptUpdate, validForApprovation)
                            .done(result1 -> {
                                if (!validForApprovation) {
                                    // Drops cached receipt lists and info so the next reads fetch
                                    // the updated state.
                                    TFCacheUtils.getInstance().clearCache(TFCacheKeys.RECEIPT_ALL.toString(), TFCacheKeys.RECEIPT_INFO.toString());
                                    // The stored draft is cleared without waiting: its outcome is
                                    // ignored, and the callback below can run before the removal
                                    // finishes.
                                    cleanDraft(draft.getIdReceipt(), new TFCallback<Boolean>() {
                                        @Override
                                        public void onFail(TFError tfError) {
                                        }

                                        @Override
                                        public void onSuccess(Boolean aBoolean) {

                                        }
                                    });
                                }
                                if (callback != null) {
                                    callback.onSuccess(result1);
                                }
                            })
                            .fail(throwable -> {
                                // Both the log and the outcome depend on a non-null callback, so
                                // with a null callback a failure leaves no trace here.
                                if (callback != null) {
                                    TFLogger.e(TAG, "update draft failed", null);
                                    if (!validForApprovation) {
                                        callback.onFail(TFError.fromThrowable(throwable));
                                    } else {
                                        // a failed draft update is still reported as success
                                        callback.onSuccess(true);
                                    }

                                }
                            });
                })
                .fail(throwable -> {
                    TFLogger.e(TAG, "save draft failed", null);
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(throwable));
                    }
                });
    }

    @Override
    @TFTraceAOP.Trace
    public void saveDraft(TFReceiptDraft draft, boolean validForApprovation, TFCallback<Boolean> callback) {
        if (!validForApprovation) {
            // save draft
            receiptService.
                    saveDraft(draft)
                    .done(result -> {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    })
                    .fail(throwable -> {
                        TFLogger.e(TAG, "save draft failed", null);
                        if (callback != null) {
                            callback.onFail(TFError.fromThrowable(throwable));
                        }
                    });
        } else {
            saveAndUpdate(draft, validForApprovation, callback);
        }
    }

    @Override
    @TFTraceAOP.Trace
    public void cleanDraft(String receiptId, TFCallback<Boolean> callback) {
        receiptService
                .clearDraft(receiptId)
                .done(result -> {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                })
                .fail(throwable -> {
                    TFLogger.e(TAG, "clean draft failed", null);
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(throwable));
                    }
                });
    }

    @Override
    @TFTraceAOP.Trace
    public void updateReceipt(TFReceiptDraft draft, TFCallback<Boolean> callback) {
        saveAndUpdate(draft, false, callback);
    }

    /**
     * Only fields whose status is UPDATED are sent; fields with a null or other status are left
     * out.
     */
    private TFReceiptUpdate createUpdateFromDraft(TFReceiptDraft draft) {
        TFReceiptUpdate tfReceiptUpdate = new TFReceiptUpdate();
        tfReceiptUpdate.setIdReceipt(draft.getIdReceipt());
        // fields to be updated
        List<TFReceiptField> fieldsToBeUpdated = new LinkedList<>();
        for (TFReceiptField field : draft.getFieldsChecked()) {
            if (field.getStatus() != null && field.getStatus() == TFReceiptField.TFStatus.UPDATED) {
                fieldsToBeUpdated.add(field);
            }
        }
        TFLogger.d(TAG, "receipt fields updated size: " + fieldsToBeUpdated.size());
        tfReceiptUpdate.updateReceiptFields(fieldsToBeUpdated);
        // rewards to be updated
        List<TFReceiptUpdate.TFReceiptAggregatedReward> rewardsToBeUpdated = new LinkedList<>();

        // Rewards whose action is null are skipped entirely, as are ADD or UPDATE rewards that
        // match the original unchanged.
        for (TFReceiptRewardUpdate tfReceiptRewardUpdate : draft.getUpdatedRewards()) {
            TFReceiptUpdate.TFReceiptAggregatedReward receiptAggregatedReward = null;

            if (tfReceiptRewardUpdate.getAction() != null) {
                    switch (tfReceiptRewardUpdate.getAction()) {
                        case REMOVE:
                            // A DELETE is sent only for a promo present in the original receipt.
                            // Removing a promo that was added in this draft and never sent
                            // produces no operation.
                            if (existsPromoInReward(draft.getOriginalReceipt(), tfReceiptRewardUpdate, false)) {
                                receiptAggregatedReward = new TFReceiptUpdate.TFReceiptAggregatedReward(TFReceiptUpdateOperation.DELETE, tfReceiptRewardUpdate.getOldItems());
                            }
                            break;
                        case ADD://Il reward può essere nuovo assoluto
                        case UPDATE://Oppure un aggiornamento
                            //se esiste nella draft non è nuovo,
                            //altrimenti è noto che è un AddPromo dato che esiste nel
                            // reward update ed è update soltanto se ha qualche differenza
                            //altrimenti è soltanto edit ma saltiamo l'aggiornamento del reward
                            if (!existsPromoInReward(draft.getOriginalReceipt(), tfReceiptRewardUpdate, false)) {
                                // No original reward has this promoId, so the reward is sent as a
                                // new ADD with ean, title, price, count and discount, but without
                                // old items.
                                receiptAggregatedReward = new TFReceiptUpdate.TFReceiptAggregatedReward(TFReceiptUpdateOperation.ADD, tfReceiptRewardUpdate.getEan(), tfReceiptRewardUpdate.getPromoTitle(), tfReceiptRewardUpdate.getPrice(), tfReceiptRewardUpdate.getRewardsCount(), tfReceiptRewardUpdate.hasDiscount());
                            } else {
                                // The promo exists in the original; with checkUpdated true the
                                // check returns false when something differs, and only then is an
                                // edit sent.
                                if (!existsPromoInReward(draft.getOriginalReceipt(), tfReceiptRewardUpdate, true)) {
                                    // EDIT_EAN is chosen when the status is
                                    // OK_BUT_REQUIRE_EAN_CHECK and the count still equals the
                                    // original one. For example, with that status, original 2 and
                                    // current 2 give EDIT_EAN, while current 3 gives EDIT.
                                    receiptAggregatedReward = new TFReceiptUpdate.TFReceiptAggregatedReward(tfReceiptRewardUpdate.getStatus() == TFReceiptReward.TFReceiptRewardStatus.OK_BUT_REQUIRE_EAN_CHECK && tfReceiptRewardUpdate.getOriginalRewardCount() == tfReceiptRewardUpdate.getRewardsCount() ? TFReceiptUpdateOperation.EDIT_EAN : TFReceiptUpdateOperation.EDIT, tfReceiptRewardUpdate.getEan(), tfReceiptRewardUpdate.getPromoTitle(), tfReceiptRewardUpdate.getPrice(), tfReceiptRewardUpdate.getRewardsCount(), tfReceiptRewardUpdate.hasDiscount(), tfReceiptRewardUpdate.getOldItems());
                                }
                            }
                            break;
                    }
                    if (receiptAggregatedReward != null)
                        rewardsToBeUpdated.add(receiptAggregatedReward);
            }
        }

        tfReceiptUpdate.updateRewards(rewardsToBeUpdated);
        TFLogger.d(TAG, "aggregatedRewards updated size: " + rewardsToBeUpdated.size());

        return tfReceiptUpdate;
    }



    /**
     * Looks up the first original aggregated reward whose promoId equals the update's, and returns
     * false if there is none. With checkUpdated false, any match returns true. With checkUpdated
     * true, it returns true only when the match counts as unchanged. That means the same item
     * count, equal titles ignoring case (the update's title is trimmed), a price exactly 0.00f,
     * and the discount condition tied to PROMO_NOT_ASSIGNED_ALREADY_DISCOUNTED not holding.
     */
    private boolean existsPromoInReward(TFReceipt originalReceipt, TFReceiptRewardUpdate tfReceiptRewardUpdate, boolean checkUpdated) {
        for (TFReceiptReward tfReceiptReward : originalReceipt.getAggregatedRewards()) {
            if (tfReceiptReward.getPromoId().equals(tfReceiptRewardUpdate.getPromoId())) {
                if (checkUpdated) {
                    return !(tfReceiptReward.getItemCount()!=tfReceiptRewardUpdate.getItemCount() ||
                            !tfReceiptReward.getPromoTitle().equalsIgnoreCase(tfReceiptRewardUpdate.getPromoTitle().trim()) ||
                            tfReceiptRewardUpdate.getPrice()!=0.00f
                            ||
                            ((tfReceiptReward.getStatus()!=TFReceiptReward.TFReceiptRewardStatus.PROMO_NOT_ASSIGNED_ALREADY_DISCOUNTED || tfReceiptRewardUpdate.hasDiscount())
                            &&
                            (tfReceiptReward.getStatus()==TFReceiptReward.TFReceiptRewardStatus.PROMO_NOT_ASSIGNED_ALREADY_DISCOUNTED || !tfReceiptRewardUpdate.hasDiscount())));
                } else return true;
            }
        }
        return false;
    }

    @Override
    @TFTraceAOP.Trace
    public void checkEan(TFCheckEan eanToCheck, TFCallback<TFEanChecked> callback) {
        networkManager.getPromotionService()
                .checkEan(eanToCheck)
                .enqueue(new TFCallback<TFEanChecked>() {
                    @Override
                    public void onSuccess(TFEanChecked result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(TFError error) {
                        TFLogger.e(TAG, "check ean failed", null);
                        callback.onFail(error);
                    }
                });
    }

    /**
     * Returns true only when there is an active network and it reports connected; no active
     * network gives false.
     */
    final boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    @TFTraceAOP.Trace
    public void acquireReceipt(Context context,
                               boolean showIntroTutorial,
                               boolean showIntroHelp,
                               JSONObject customData,
                               final TFCallback<Boolean> callback) {
        UbiqEngine.Callback ubiqCallback = new UbiqEngine.Callback() {
            @Override
            public void onDone(@NonNull String idReceipt) {
                TFLogger.d(TAG, "UbiqEngine operation 'getReceipt' SUCCESS - idReceipt: " + idReceipt);
                // When online, the callback waits for the cache clear, and always runs it whether
                // the clear succeeds or fails. When offline, the cache is kept and success is
                // reported at once.
                if (isNetworkAvailable(context)) {
                        TFCacheUtils.getInstance().clearCache(TFCacheKeys.RECEIPT_ALL.toString(), TFCacheKeys.RECEIPT_INFO.toString()).always((state, b, tfError) -> {
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }
                }

            @Override
            public void onCancel() {
                TFLogger.d(TAG, "UbiqEngine operation 'getReceipt' CANCEL");
                if (callback != null) {
                    callback.onSuccess(false);
                }
            }

            @Override
            public void onError(@NonNull TFError error) {
                TFLogger.d(TAG, "UbiqEngine operation 'getReceipt' FAILED");

                if (callback != null) {
                    callback.onFail(error);
                }
            }
        };

        UbiqEngine.acquireReceipt(context,
                networkManager.getReceiptService(),
                showIntroTutorial, showIntroHelp, customData,
                ubiqCallback);
    }

    @Override
    @TFTraceAOP.Trace
    public void getReceiptPhoto(String url, TFCallback<byte[]> tfcallback) {
        tfReceiptService.getPhoto(url).promise()
                .done(response -> {
                    if (tfcallback != null) {
                        try {
                            byte[] bytes = response.bytes();
                            tfcallback.onSuccess(bytes);
                        } catch (IOException e) {
                            TFLogger.e(TAG, "Error when reading byte array image", e);
                            if (tfcallback != null) {
                                tfcallback.onFail(TFError.fromThrowable(e));
                            }
                        }
                    }
                })
                .fail(failureResponse -> {
                    TFLogger.e(TAG, "get receipt photo failed", null);
                    if (tfcallback != null) {
                        // The failure response already carries a TFError, so it is passed on as it
                        // is instead of being converted from a throwable.
                        tfcallback.onFail(failureResponse.getError());
                    }
                });
    }

    @TFTraceAOP.Trace
    @Override
    public void getReceiptInfo(ServiceRequestMode requestMode,
                               TFCallback<TFReceiptInfo> callback) {
        receiptService
                .getReceiptInfo(requestMode)
                .done(tfReceiptInfoResponse -> {if (callback != null) {
                    callback.onSuccess(tfReceiptInfoResponse);
                }})
                .fail(throwable -> {
                    TFLogger.e(TAG, "getReceiptInfo failed", null);
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(throwable));
                    }
                });
    }


}
