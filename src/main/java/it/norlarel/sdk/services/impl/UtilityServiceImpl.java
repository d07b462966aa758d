/*
 * Serves notification, province and store lists through the shared asynchronous cache, each under
 * its own cache key and with the caller's request mode. Each method gives the cache a supplier
 * that starts the matching network call and post-processes the list before it reaches the caller.
 * Notifications are cut down to those still running, while provinces and stores are sorted by
 * description.
 */
package it.norlarel.sdk.services.impl;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.utility.TFNotification;
import it.norlarel.sdk.model.utility.TFProvince;
import it.norlarel.sdk.model.utility.TFStore;
import it.norlarel.sdk.network.services.TFUtilityService;
import it.norlarel.sdk.services.UtilityService;
import it.norlarel.sdk.utils.TFCacheKeys;

import java.util.Date;
import java.util.List;

import org.jdeferred.DoneFilter;
import org.jdeferred.Promise;

public class UtilityServiceImpl implements UtilityService
{
    private AsyncPersistenceCache cache;
    private TFUtilityService utilityService;

    public UtilityServiceImpl(AsyncPersistenceCache cache, TFUtilityService utilityService)
    {
        this.cache = cache;
        this.utilityService = utilityService;
    }

    /**
     * Builds the notification supplier for the NOTIFICATION_LIST key, and its filter runs only
     * when the network promise resolves.
     */
    public Promise<List<TFNotification>, Throwable, Void> getNotificationList(ServiceRequestMode mode)
    {
        return cache.caching(
                TFCacheKeys.NOTIFICATION_LIST.toString(),
                mode,
                () ->
                        utilityService.notificationList().promise()
                                .then(new DoneFilter<List<TFNotification>, List<TFNotification>>()
                                {
                                    @Override
                                    public List<TFNotification> filterDone(List<TFNotification> notificationList)
                                    {
                                        // The time is taken once per response, so every
                                        // notification is compared against the same instant.
                                        Date currentDate = new Date();
                                        // Keeps only notifications whose end date is strictly
                                        // later than now; one that ended yesterday, or ends at
                                        // exactly this instant, is dropped.
                                        return Stream.of(notificationList).filter(n -> n.getEndDate().after(currentDate)).collect(Collectors.toList());
                                    }
                                })
        );
    }

    /**
     * Supplies the province list under PROVINCE_LIST, re-sorting the server's order before it is
     * handed on.
     */
    public Promise<List<TFProvince>, Throwable, Void> getProvinceList(ServiceRequestMode mode)
    {
        return cache.caching(
                TFCacheKeys.PROVINCE_LIST.toString(),
                mode,
                () ->
                        utilityService.provinceList().promise()
                                .then(new DoneFilter<List<TFProvince>, List<TFProvince>>()
                                {
                                    @Override
                                    public List<TFProvince> filterDone(List<TFProvince> provinceList)
                                    {
                                        // Sorts ascending by the natural order of getDescription,
                                        // so "Milano" comes before "Roma"; a new list is
                                        // collected, not the received one.
                                        return Stream.of(provinceList).sortBy(p -> p.getDescription()).collect(Collectors.toList());
                                    }
                                })
        );
    }

    /**
     * Same pattern as the province list, under the STORE_LIST key.
     */
    public Promise<List<TFStore>, Throwable, Void> getStoreList(ServiceRequestMode mode)
    {
        return cache.caching(
                TFCacheKeys.STORE_LIST.toString(),
                mode,
                () ->
                        utilityService.storeList().promise()
                                .then(new DoneFilter<List<TFStore>, List<TFStore>>()
                                {
                                    @Override
                                    public List<TFStore> filterDone(List<TFStore> storeList)
                                    {
                                        // Orders stores by description in the same ascending way
                                        // as provinces.
                                        return Stream.of(storeList).sortBy(p -> p.getDescription()).collect(Collectors.toList());
                                    }
                                })
        );
    }
}
