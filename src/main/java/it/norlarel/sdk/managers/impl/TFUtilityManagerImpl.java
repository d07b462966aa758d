/*
 * Serves the SDK's utility data: notification, province and store lists come through a
 * UtilityService built over the async cache and the network manager's utility API, while terms,
 * FAQ and privacy text are fetched straight from the network API as strings. Notification read
 * state is a set of ids kept in async preferences under the READNEWS key. getSaved loads that set,
 * getNotifications uses it to flag or drop read items, and markAsRead and markAllAsRead rewrite
 * it. Callback-based operations report through a TFCallback and check it for null before each
 * call; getIsAppBlocked instead returns the network manager's Observable.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.Collectors;
import com.annimon.stream.Exceptional;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.aspect.TFTraceAOP;
import it.norlarel.sdk.internal.commons.ExceptionalPromise;
import it.norlarel.sdk.internal.commons.Observable;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistence;
import it.norlarel.sdk.managers.TFUtilityManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFNotificationCategory;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.utility.TFAppBlocked;
import it.norlarel.sdk.model.utility.TFNotification;
import it.norlarel.sdk.model.utility.TFProvince;
import it.norlarel.sdk.model.utility.TFStore;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.services.UtilityService;
import it.norlarel.sdk.services.impl.UtilityServiceImpl;
import it.norlarel.sdk.storage.StorageService;
import it.norlarel.sdk.utils.TFLogger;
import it.norlarel.sdk.utils.TFStorageKeys;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.ResponseBody;

import org.jdeferred.DoneCallback;
import org.jdeferred.DoneFilter;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Its only fields are references set in the constructor; read state lives in the preferences
 * store, not in this object.
 */
public class TFUtilityManagerImpl implements TFUtilityManager{

    /**
     * Log tag shared by every TFLogger call in this class.
     */
    static final String TAG = TFUtilityManagerImpl.class.getSimpleName();

    private TFNetworkManagerImpl networkManager;
    private UtilityService utilityService;

    /**
     * Async key-value store holding the read-news id set under TFStorageKeys.READNEWS; getSaved
     * reads it, and markAsRead and markAllAsRead overwrite it.
     */
    AsyncPersistence<Serializable> preferences;

    /**
     * The storage service supplies two separate stores: async preferences for read state, and an
     * async cache handed to the utility service.
     */
    public TFUtilityManagerImpl(TFNetworkManagerImpl networkManager, StorageService storageService) {
        TFLogger.i(TAG, "Init TFUtilityManager");
        this.networkManager = networkManager;
        this.preferences = storageService.getAsyncPreferences();

        // List requests that take a ServiceRequestMode go through this service, which combines the
        // cache with the network utility API; the three text documents skip it.
        utilityService = new UtilityServiceImpl(storageService.getAsyncCache(), networkManager.getUtilityService());
    }

    @Override
    @TFTraceAOP.TFTrace
    public void getNotifications(ServiceRequestMode serviceRequestMode, List<TFNotificationCategory> filters, boolean excludeReadNews, TFCallback<List<TFNotification>> callback) {
        // Category filtering runs first, then the saved read ids are loaded and applied, so read
        // flags and exclusion only ever see notifications that passed the filter.
        utilityService.getNotificationList(serviceRequestMode)
                .<List<TFNotification>, Throwable, Void>then(new DoneFilter<List<TFNotification>, List<TFNotification>>() {
                    @Override
                    public List<TFNotification> filterDone(final List<TFNotification> list) {
                        // A null or empty filter list keeps everything; otherwise only
                        // notifications whose category is in the list survive, e.g. filters [A] on
                        // items of categories A, B, A leaves the two A items.
                        if(filters == null || filters.size() == 0) {
                            TFLogger.i(TAG, "no filter on notification list");
                            return list;
                        } else {
                            return Stream.of(list)
                                    .filter(new Predicate<TFNotification>() {
                                        @Override
                                        public boolean test(TFNotification tfNotification) {
                                            return filters.contains(tfNotification.getCategory());
                                        }
                                    })
                                    .collect(Collectors.<TFNotification>toList());
                        }
                    }
                })
                .done(new DoneCallback<List<TFNotification>>() {
                    @Override
                    public void onDone(final List<TFNotification> list) {
                        // The callback fires only from inside getSaved's done handler, so success
                        // waits for the read-id lookup as well as the list fetch.
                        getSaved().done(new DoneCallback<Optional<Set<String>>>() {
                            @Override
                            public void onDone(Optional<Set<String>> savedNews) {
                                if (savedNews.isPresent()) {
                                    if (callback != null)
                                        callback.onSuccess(Stream.of(list).filter(new Predicate<TFNotification>() {
                                            @Override
                                            public boolean test(TFNotification tfNotification) {
                                                // Read items are dropped only when excludeReadNews
                                                // is set: with saved ids {"a"} and items a, b, true
                                                // yields [b] and false yields [a, b].
                                                if(excludeReadNews && savedNews.get().contains(tfNotification.getId())) {
                                                    return false;
                                                }
                                                return true;
                                            }
                                        }).map(new Function<TFNotification, TFNotification>() {
                                            @Override
                                            public TFNotification apply(TFNotification tfNotification) {
                                                // The read flag is set on each notification instance
                                                // itself and that same instance is passed on; in the
                                                // example above a ends up read and b unread.
                                                tfNotification.setRead(savedNews.get().contains(tfNotification.getId()) ? true : false);
                                                return tfNotification;
                                            }
                                        }).collect(Collectors.<TFNotification>toList()));
                                } else {
                                    // With no saved set, every item is marked unread and
                                    // excludeReadNews has no effect, since there is nothing to
                                    // exclude.
                                    if(callback != null) {
                                        TFLogger.i(TAG, "notification list size: " + list.size());
                                        callback.onSuccess(Stream.of(list).map(new Function<TFNotification, TFNotification>() {
                                            @Override
                                            public TFNotification apply(TFNotification tfNotification) {
                                                tfNotification.setRead(false);
                                                return tfNotification;
                                            }
                                        }).collect(Collectors.<TFNotification>toList()));
                                    }
                                }
                            }
                        });
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable throwable) {
                        // The throwable is neither logged nor mapped, so the caller always
                        // receives DEFAULT_ERROR whatever the cause.
                        TFLogger.e(TAG,"getNotifications failed", null);
                        if(callback != null)
                            callback.onFail(TFError.DEFAULT_ERROR);
                    }
                });
    }

    @Override
    @TFTraceAOP.TFTrace
    public void markAllAsRead(TFCallback<Boolean> callback) {
        // Normal mode with no filter and no exclusion, so the ids collected are those of every
        // notification the service currently returns.
        getNotifications(ServiceRequestMode.Normal, null, false, new TFCallback<List<TFNotification>>() {
            @Override
            public void onSuccess(List<TFNotification> tfNotificationList) {
                // A TreeSet keeps ids sorted and stores a duplicate id once; it replaces the saved
                // set outright, so saved ids that are no longer in the list are dropped.
                Set<String> set = new TreeSet<String>();
                Stream.of(tfNotificationList).forEach(new Consumer<TFNotification>() {
                    @Override
                    public void accept(TFNotification tfNotification) {
                        set.add(tfNotification.getId());
                    }
                });

                // Saved under the same key getSaved reads, so later getNotifications calls see
                // every listed notification as read.
                preferences.save((Serializable) set, TFStorageKeys.READNEWS.toString())
                    .done(new DoneCallback<Boolean>() {
                        @Override
                        public void onDone(Boolean aBoolean) {
                            if (callback != null)
                                callback.onSuccess(Boolean.TRUE);
                        }
                    })
                    .fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable throwable) {
                            TFLogger.e(TAG, "markAllAsRead failed", null);
                            if(callback != null)
                                callback.onFail(TFError.fromThrowable(throwable));
                        }
                    });
            }

            @Override
            public void onFail(TFError throwable) {
                // Failures of the list fetch are passed on unchanged, and nothing is saved in that
                // case.
                if(callback != null)
                    callback.onFail(throwable);
            }
        });

    }

    @Override
    @TFTraceAOP.TFTrace
    public void markAsRead(final String id, TFCallback<Boolean> callback) {
        // Read-modify-write: the stored set is loaded, copied, extended with the id and saved back
        // whole; adding an id already present still saves and still reports success.
        getSaved().done(new DoneCallback<Optional<Set<String>>>() {
                            @Override
                            public void onDone(Optional<Set<String>> optional) {
                                // A fresh set is filled instead of adding to the loaded one, so
                                // the loaded set itself is never modified.
                                final Set<String> set = new TreeSet<String>();
                                if(optional.isPresent()) {
                                    TFLogger.i(TAG, "saved news found");
                                    set.addAll(optional.get());
                                } else {
                                    TFLogger.i(TAG, "saved news not found");
                                }

                                set.add(id);

                                preferences.save((Serializable) set, TFStorageKeys.READNEWS.toString())
                                        .done(new DoneCallback<Boolean>() {
                                            @Override
                                            public void onDone(Boolean aBoolean) {
                                                TFLogger.i(TAG, "saved " + set.toString());
                                                if (callback != null)
                                                    callback.onSuccess(Boolean.TRUE);
                                            }
                                        })
                                        .fail(new FailCallback<Throwable>() {
                                            @Override
                                            public void onFail(Throwable throwable) {
                                                if (callback != null)
                                                    callback.onFail(TFError.fromThrowable(throwable));
                                            }
                                        });
                            }
                        }
                );
    }

    // Loads the ids of the news already read; empty when nothing was saved
    private Promise<Optional<Set<String>>, Throwable, Void> getSaved() {
        // ExceptionalPromise wraps the loaded value in an Exceptional; getOptional yields an empty
        // Optional when the value is null or an exception is held, which getNotifications treats
        // as no read ids.
        return ExceptionalPromise.of(preferences.load(TFStorageKeys.READNEWS.toString())
                .then(new DoneFilter<Serializable, Set<String>>() {
                    @Override
                    public Set<String> filterDone(Serializable serializable) {
                        try {
                            // The cast checks only that the value is a Set, not its element type;
                            // a stored value of another type throws ClassCastException and becomes
                            // an empty set, while null passes through as null.
                            return (Set<String>) serializable;
                        } catch (Exception cast) {
                            return new HashSet<>();
                        }
                    }
                })).then(new DoneFilter<Exceptional<Set<String>>, Optional<Set<String>>>() {
                    @Override
                    public Optional<Set<String>> filterDone(Exceptional<Set<String>> exceptional) {
                        return exceptional.getOptional();
                    }
                });
    }

    @Override
    @TFTraceAOP.TFTrace
    public void getProvinces(ServiceRequestMode serviceRequestMode, TFCallback<List<TFProvince>> callback){
        // The province list is passed on unchanged; only its size is logged.
        utilityService.getProvinceList(serviceRequestMode)
            .done(new DoneCallback<List<TFProvince>>() {
                @Override
                public void onDone(List<TFProvince> list) {
                    if(callback != null) {
                        TFLogger.i(TAG, "province list size: " + list.size());
                        callback.onSuccess(list);
                    }
                }
            }).fail(new FailCallback<Throwable>() {
                @Override
                public void onFail(Throwable throwable) {
                    // Unlike getNotifications, the throwable is logged and converted with
                    // TFError.fromThrowable, so the caller gets an error matching the cause.
                    TFLogger.e(TAG,"getProvinces failed", throwable);
                    if(callback != null)
                        callback.onFail(TFError.fromThrowable(throwable));
                }
            });
    }

    @Override
    @TFTraceAOP.TFTrace
    public void getStores(ServiceRequestMode serviceRequestMode, TFCallback<List<TFStore>> callback) {
        utilityService.getStoreList(serviceRequestMode)
            .done(new DoneCallback<List<TFStore>>() {
                @Override
                public void onDone(List<TFStore> list) {
                    if(callback != null) {
                        TFLogger.i(TAG, "store list size: " + list.size());
                        callback.onSuccess(list);
                    }
                }
            })
            .fail(new FailCallback<Throwable>() {
                @Override
                public void onFail(Throwable throwable) {
                    // Logging sits inside the null check, so a store failure with no callback is
                    // not logged, unlike the province failure path.
                    if(callback != null) {
                        TFLogger.e(TAG,"getStores failed", throwable);
                        callback.onFail(TFError.fromThrowable(throwable));
                    }
                }
            });

    }

    @Override
    @TFTraceAOP.TFTrace
    public void getTermsAndConditions(TFCallback<String> callback) {
        // Goes straight to the network API with no request mode or cache, so each call makes a
        // fresh request.
        networkManager.getUtilityService().regulation()
                .enqueue(new TFCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    if(callback != null) {
                        try {
                            // string() reads the whole body; if reading fails, or if the caller's
                            // onSuccess itself throws, the exception is reported through onFail.
                            callback.onSuccess(responseBody.string());
                        } catch (Exception e) {
                            callback.onFail(TFError.fromThrowable(e));
                        }
                    }
                }

                @Override
                public void onFail(TFError throwable) {
                    if(callback != null)
                        callback.onFail(throwable);
                }
            });
    }

    @Override
    @TFTraceAOP.TFTrace
    public void getFaq(TFCallback<String> callback) {
        // Same flow as getTermsAndConditions: direct network call, body read into a string, read
        // errors routed to onFail.
        networkManager.getUtilityService().faq()
                .enqueue(new TFCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    if(callback != null) {
                        try {
                            callback.onSuccess(responseBody.string());
                        } catch (Exception e) {
                            callback.onFail(TFError.fromThrowable(e));
                        }
                    }
                }

                @Override
                public void onFail(TFError throwable) {
                    if(callback != null)
                        callback.onFail(throwable);
                }
            });
    }

    @Override
    @TFTraceAOP.TFTrace
    public void getPrivacy(TFCallback<String> callback) {
        // Same flow again for the privacy text; network errors arrive already as TFError and are
        // forwarded without change.
        networkManager.getUtilityService().privacy()
                .enqueue(new TFCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    if(callback != null) {
                        try {
                            callback.onSuccess(responseBody.string());
                        } catch (Exception e) {
                            callback.onFail(TFError.fromThrowable(e));
                        }
                    }
                }

                @Override
                public void onFail(TFError throwable) {
                    if(callback != null)
                        callback.onFail(throwable);
                }
            });
    }

    @Override
    @TFTraceAOP.TFTrace
    public Observable<TFAppBlocked> getIsAppBlocked() {
        // No caching or mapping here; subscribers get whatever the network manager's Observable
        // emits.
        return networkManager.getAppBlocked();
    }
}
