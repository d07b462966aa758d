/*
 * Declares asynchronous promotion access: a flat list, and a single promotion fetched by id that
 * comes paired with a String.
 */
package it.norlarel.sdk.services;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

import org.jdeferred.Promise;

public interface PromotionService {

    Promise<List<TFPromotion>, Throwable, Void> flat(ServiceRequestMode mode);
    /**
     * The second element of the returned tuple is a String that travels alongside the promotion.
     */
    Promise<Tuple.Tuple2<TFPromotion, String>, Throwable, Void> get(String promotionId, ServiceRequestMode mode);
}
