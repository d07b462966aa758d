/*
 * Exposes instrument and redeem operations to callers in callback form by wrapping promise-based
 * services and the network layer. The constructor builds an instrument service and a redeem
 * service that share the storage's async cache and the given network manager. Each public method
 * starts one request, then hands the result, or a failure converted to TFError, to the callback; a
 * null callback is skipped without error. The two write paths, instrument list update and redeem
 * creation, clear cache keys before they report success.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import it.norlarel.sdk.aspect.TFTrace;
import it.norlarel.sdk.managers.TFRedeemManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.redeem.TFInstrument;
import it.norlarel.sdk.model.redeem.TFRedeem;
import it.norlarel.sdk.model.redeem.TFRedeemInfo;
import it.norlarel.sdk.model.redeem.TFRedeemRequest;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.services.InstrumentService;
import it.norlarel.sdk.services.RedeemService;
import it.norlarel.sdk.services.impl.InstrumentServiceImpl;
import it.norlarel.sdk.services.impl.RedeemServiceImpl;
import it.norlarel.sdk.storage.StorageService;
import it.norlarel.sdk.utils.TFCacheKeys;
import it.norlarel.sdk.utils.TFCacheUtils;
import it.norlarel.sdk.utils.TFLogger;

import java.util.List;

public class TFRedeemManagerImpl implements TFRedeemManager {

    static final String TAG = TFRedeemManagerImpl.class.getSimpleName();
    private InstrumentService instrumentService;
    private RedeemService redeemService;
    private TFNetworkManagerImpl networkManager;

    public TFRedeemManagerImpl(TFNetworkManagerImpl networkManager, StorageService storageService) {
        TFLogger.i(TAG, "Init TFRedeemManager");
        this.networkManager = networkManager;
        // Both services are given the same async cache from storageService; the redeem service
        // also wraps the network manager's redeem endpoint, which createNewRedeem calls directly.
        this.instrumentService = new InstrumentServiceImpl(this.networkManager, storageService.getAsyncCache());
        this.redeemService = new RedeemServiceImpl(storageService.getAsyncCache(), this.networkManager.getRedeemService());
    }

    @TFTrace
    @Override
    public void getInstrumentList(final ServiceRequestMode requestMode, final TFCallback<List<TFInstrument>> callback) {

        // Results pass through unchanged; requestMode is forwarded as given.
        this.instrumentService.list(requestMode)
                .done(results -> {
                    if (callback != null) {
                        callback.onSuccess(results);
                    }
                })
                .fail(throwable -> {
                    // Only a message is logged, without the throwable; the error still reaches the
                    // callback through TFError.fromThrowable.
                    TFLogger.e(TAG, "getInstrumentList failed", null);
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(throwable));
                    }
                });
    }

    @TFTrace
    @Override
    public void updateInstrumentList(TFInstrument tfInstrument, TFUpdateAction tfUpdateAction, TFCallback<Boolean> callback) {
        // Always fetches in Normal mode, whatever mode the caller uses elsewhere; the fetched list
        // is edited in place and written back whole.
        this.instrumentService.list(ServiceRequestMode.Normal)
                .done(results -> {
                    // Only the given instrument stays marked as preferred
                    if (tfInstrument.isPreferred() && tfUpdateAction != TFUpdateAction.REMOVE) {
                        Stream.of(results).forEach(instrument -> {
                            instrument.setPreferred(instrument.getId().equals(tfInstrument.getId()));
                        });
                    }
                    // Debug output of the preferred flags in list order, taken after the preferred
                    // pass.
                    TFLogger.d(TAG, "instrument preferred" +Stream.of(results).map(tfInstrument1 -> tfInstrument1.isPreferred()).collect(Collectors.toList()
                    ).toString());
                    int indexIstrument = -1;
                    switch (tfUpdateAction) {
                        case ADD:
                            TFLogger.i(TAG, "updateInstrumentList ADD");
                            indexIstrument = -1;
                            // The id is blanked only after the preferred pass, so that pass
                            // compared against the instrument's previous id.
                            tfInstrument.setId("");
                            results.add(tfInstrument);
                            break;
                        case UPDATE:
                            TFLogger.i(TAG, "updateInstrumentList UPDATE");
                            indexIstrument = -1;
                            // Linear search on id that stops at the first match; later duplicates
                            // are left in place.
                            for (int i = 0; i < results.size(); i++) {
                                if (results.get(i).getId().equals(tfInstrument.getId())) {
                                    indexIstrument = i;
                                    break;
                                }
                            }

                            // A match is removed and the incoming instrument is appended at the
                            // end, so [A,B,C] updated on B becomes [A,C,B']; with no match it is
                            // just appended, keeping its id.
                            if (indexIstrument >= 0 && indexIstrument < results.size())
                                results.remove(indexIstrument);
                            results.add(tfInstrument);
                            break;
                        case REMOVE:
                            TFLogger.i(TAG, "updateInstrumentList REMOVE");
                            indexIstrument = -1;
                            for (int i = 0; i < results.size(); i++) {
                                if (results.get(i).getId().equals(tfInstrument.getId())) {
                                    indexIstrument = i;
                                    break;
                                }
                            }

                            // With no matching id the list is unchanged but is still written back
                            // below.
                            if (indexIstrument >= 0 && indexIstrument < results.size())
                                results.remove(indexIstrument);
                            break;
                    }
                    // The cache key is cleared only after the update succeeds; the callback then
                    // receives the service's Boolean once clearing ends, whether clearing
                    // succeeded or failed, because always is used.
                    this.instrumentService.update(results).done(aBoolean -> {
                        TFCacheUtils.getInstance().clearCache(TFCacheKeys.INSTRUMENT_LIST.toString()).always((state, result, error) -> {
                            if (callback != null) {
                                callback.onSuccess(aBoolean);
                            }
                        });
                    }).fail(throwable -> {
                        TFLogger.e(TAG, "updateInstrumentList failed", null);
                        if (callback != null) {
                            callback.onFail(TFError.fromThrowable(throwable));
                        }
                    });
                })
                .fail(throwable -> {
                    // The initial fetch failing reports an error without logging, unlike the other
                    // failure paths.
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(throwable));
                    }
                });
    }

    @TFTrace
    @Override
    public void getRedeemList(final ServiceRequestMode requestMode, String initialRow, String listSize, final TFCallback<List<TFRedeem>> callback) {

        // initialRow and listSize are forwarded as strings with no parsing or range check here.
        this.redeemService.list(requestMode, initialRow, listSize)
                .done(results -> {
                    if (callback != null) {
                        callback.onSuccess(results);
                    }
                })
                .fail(throwable -> {
                    TFLogger.e(TAG, "getRedeemList failed", null);
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(throwable));
                    }
                });
    }

    @TFTrace
    @Override
    public void createNewRedeem(TFRedeemRequest request, final TFCallback<Boolean> callback) {

        // Sends the request straight to the network redeem endpoint, bypassing redeemService and
        // its cache.
        this.networkManager.getRedeemService().request(request).enqueue(new TFCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // On success four cache keys are cleared and the callback gets true once clearing
                // finishes, even if clearing fails.
                TFCacheUtils.getInstance()
                        .clearCache(
                                TFCacheKeys.INSTRUMENT_LIST.toString(),
                                TFCacheKeys.REDEEM_LIST.toString(),
                                TFCacheKeys.REDEEM_INFO.toString(),
                                TFCacheKeys.USERINFO_GET.toString())
                        .always((state, result1, error) -> {
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        });
            }

            @Override
            public void onFail(TFError error) {
                // The network layer's TFError is forwarded as is, with no conversion.
                TFLogger.e(TAG, "createNewRedeem failed", null);
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    @TFTrace
    @Override
    public void getRedeemInfo(final ServiceRequestMode requestMode, final TFCallback<TFRedeemInfo> callback) {
        // Same pattern as the list getters: the service result goes straight to the callback, and
        // failures are logged and converted.
        this.redeemService.getRedeemInfo(requestMode)
                .done(results -> {
                    if (callback != null) {
                        callback.onSuccess(results);
                    }
                })
                .fail(throwable -> {
                    TFLogger.e(TAG, "getRedeemInfo failed", null);
                    if (callback != null) {
                        callback.onFail(TFError.fromThrowable(throwable));
                    }
                });
    }
}
