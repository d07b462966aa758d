/*
 * Declares asynchronous category lookups: a list that can exclude some reward types, and a single
 * category fetched by id.
 */
package it.norlarel.sdk.services;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.shopwindow.TFCategory;

import java.util.List;

import org.jdeferred.Promise;

public interface CategoryService {

    /**
     * In the implementation in this document, a null disabledRewards is sent as an empty list.
     */
    Promise<List<TFCategory>, Throwable, Void> list(ServiceRequestMode mode, List<TFRewardType> disabledRewards);
    Promise<TFCategory, Throwable, Void> get(String id, ServiceRequestMode mode);
}
