/*
 * Keeps one shared helper over the async cache that tracks when cached promotion data expires. On
 * construction it starts an asynchronous load of any stored expiry. setLastPromotionRequest
 * computes the next expiry, sets it and persists it, while checkPromotionExpiration compares the
 * current time against it. A flag under the instance lock stops the initial load from overwriting
 * an expiry set after it started. getInstance must be called with a cache before the no-argument
 * overload returns anything.
 */
package it.norlarel.sdk.utils;

import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public final class TFCacheUtils {
    private static TFCacheUtils INSTANCE;
    private static final String TAG = TFCacheUtils.class.getSimpleName();
    private Map<String, LinkedList<String>> pagedKeyMap = new HashMap<>();
    /**
     * A value of -1 means no expiry is known, which checkPromotionExpiration treats as not
     * expired. The field is static and volatile, so reads outside the lock see the latest write.
     */
    private static volatile long promotionExpirationMillis = -1;
    /**
     * Becomes true once setLastPromotionRequest runs. After that, the constructor's pending load
     * callbacks leave the expiry alone.
     */
    private boolean promotionRequestRecorded = false;
    private AsyncPersistenceCache asyncCache;

    private TFCacheUtils(AsyncPersistenceCache asyncCache){
        TFLogger.d(TAG, "TFCacheUtils initialization");
        this.asyncCache = asyncCache;
        this.asyncCache.persistence()
                .load(TFCacheKeys.PROMO_EXPIRATION.toString())
                .done(new DoneCallback<Serializable>() {
                    @Override
                    public void onDone(Serializable serializable) {
                        // The load may finish after setLastPromotionRequest has already run. The
                        // lock plus the flag check keep that newer expiry from being replaced by
                        // the older stored one.
                        synchronized (TFCacheUtils.this) {
                            if (!promotionRequestRecorded) {
                                // The stored value is expected to be a Long, as saved by
                                // setLastPromotionRequest.
                                promotionExpirationMillis = (Long)serializable;
                            }
                        }
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable throwable) {
                        synchronized (TFCacheUtils.this) {
                            if (!promotionRequestRecorded) {
                                promotionExpirationMillis = -1;
                            }
                        }
                    }
                });
    };

    /**
     * Only the first call's cache is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized TFCacheUtils getInstance(AsyncPersistenceCache asyncCache) {
        if(INSTANCE==null){
            INSTANCE = new TFCacheUtils(asyncCache);
        }
        return INSTANCE;
    }

    /**
     * Returns null until getInstance(AsyncPersistenceCache) has been called.
     */
    public static synchronized TFCacheUtils getInstance() {
        return INSTANCE;
    }

    public Promise<Boolean, Throwable, Void> clearCache(String ... keys) {
        return this.asyncCache.persistence().clear(keys);
    }

    public boolean checkPromotionExpiration(){
        // Returns true only when an expiry is set and already past. For example, an expiry of 1000
        // with a current time of 1500 gives true, while an expiry of -1 always gives false.
        return System.currentTimeMillis() > promotionExpirationMillis && promotionExpirationMillis != -1;
    }

    public void setLastPromotionRequest(){
        // Computes the start of the next day in the default time zone: a call at 15:30 yields
        // 00:00:00 of the following day. Milliseconds are not reset, so they keep the current
        // value.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        TFLogger.i(TAG, "New promotion cache exipration: " + cal.getTime());
        synchronized (this) {
            promotionRequestRecorded = true;
            promotionExpirationMillis = cal.getTime().getTime();
        }
        // The save promise is not awaited. The in-memory expiry is already updated even if
        // persisting it later fails.
        this.asyncCache.persistence().save(promotionExpirationMillis, TFCacheKeys.PROMO_EXPIRATION.toString());
    }
}
