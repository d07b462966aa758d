/*
 * Contract for utilities: app-blocked state, legal texts and FAQ as strings, provinces, stores and
 * notifications. Every member except getIsAppBlocked reports through a TFCallback.
 */
package it.norlarel.sdk.managers;

import it.norlarel.sdk.internal.commons.Observable;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFNotificationCategory;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.utility.TFAppBlocked;
import it.norlarel.sdk.model.utility.TFNotification;
import it.norlarel.sdk.model.utility.TFProvince;
import it.norlarel.sdk.model.utility.TFStore;

import java.util.List;

public interface TFUtilityManager
{
    /**
     * Returns an Observable rather than using a callback.
     */
    Observable<TFAppBlocked> getIsAppBlocked();
    void getTermsAndConditions(final TFCallback<String> callback);
    void getFaq(final TFCallback<String> callback);
    void getPrivacy(final TFCallback<String> callback);
    void getProvinces(final ServiceRequestMode mode, final TFCallback<List<TFProvince>> callback);
    void getStores(final ServiceRequestMode mode, final TFCallback<List<TFStore>> callback);
    /**
     * categories and onlyNew narrow which notifications are requested.
     */
    void getNotifications(final ServiceRequestMode mode, final List<TFNotificationCategory> categories, final boolean onlyNew, final TFCallback<List<TFNotification>> callback);
    /**
     * A single notification is addressed by its xtag string.
     */
    void markAsRead(final String xtag, final TFCallback<Boolean> callback);
    void markAllAsRead(final TFCallback<Boolean> callback);
}
