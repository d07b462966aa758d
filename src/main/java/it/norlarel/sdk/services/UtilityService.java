/*
 * Declares asynchronous reference-data lists (provinces, stores and notifications), each one
 * fetched under a request mode and delivered through a jdeferred promise.
 */
package it.norlarel.sdk.services;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.utility.TFNotification;
import it.norlarel.sdk.model.utility.TFProvince;
import it.norlarel.sdk.model.utility.TFStore;

import java.util.List;

import org.jdeferred.Promise;

public interface UtilityService {
    Promise<List<TFProvince>, Throwable, Void> getProvinceList(ServiceRequestMode mode);

    Promise<List<TFStore>, Throwable, Void> getStoreList(ServiceRequestMode mode);

    Promise<List<TFNotification>, Throwable, Void> getNotificationList(ServiceRequestMode mode);
}
