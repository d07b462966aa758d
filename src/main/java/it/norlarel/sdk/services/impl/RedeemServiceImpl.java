/*
 * Serves redeem lists and redeem info from the asynchronous cache, with the redeem network service
 * supplying data when the cache calls it.
 */
package it.norlarel.sdk.services.impl;

import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.redeem.TFRedeem;
import it.norlarel.sdk.model.redeem.TFRedeemInfo;
import it.norlarel.sdk.network.services.TFRedeemService;
import it.norlarel.sdk.services.RedeemService;
import it.norlarel.sdk.utils.TFCacheKeys;

import java.util.List;

import org.jdeferred.Promise;

public class RedeemServiceImpl implements RedeemService {


    private AsyncPersistenceCache cache;
    private TFRedeemService redeemService;

    public RedeemServiceImpl(AsyncPersistenceCache cache, TFRedeemService redeemService) {

        this.cache = cache;
        this.redeemService = redeemService;
    }


    @Override
    public Promise<List<TFRedeem>, Throwable, Void> list(ServiceRequestMode mode, String orderBy, String orderType) {

        String cacheKey = TFCacheKeys.REDEEM_LIST.toString();
        // Both sort values must be non-null to extend the key, e.g. "points" and "asc" give the
        // list prefix followed by #points#asc. Otherwise the plain key is used, but both values
        // still go to the network call.
        if(orderBy!=null && orderType!=null){
            cacheKey +="#"+orderBy+"#"+orderType;
            return this.cache.caching(cacheKey, mode, () -> redeemService.list(orderBy, orderType).promise());
        }else{
            return this.cache.caching(
                    TFCacheKeys.REDEEM_LIST.toString(),
                    mode,
                    () -> redeemService.list(orderBy, orderType).promise());
        }
    }

    @Override
    public Promise<TFRedeemInfo, Throwable, Void> getRedeemInfo(ServiceRequestMode mode) {

        // A single fixed key holds the redeem info.
        String cacheKey = TFCacheKeys.REDEEM_INFO.toString();
        return cache.caching(cacheKey, mode, () -> redeemService.getRedeemInfo().promise());
    }
}
