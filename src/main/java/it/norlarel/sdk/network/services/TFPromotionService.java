package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.receipt.TFCheckEan;
import it.norlarel.sdk.model.receipt.TFEanChecked;
import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Service to get the list of promotions and the information of a selected promotion from the server
 */
public interface TFPromotionService {

    /**
     * Get the promotion list
     * @return A {@link TFCall} with a list of {@link TFPromotion} objects
     */
    @GET("promotion/list")
    TFCall<List<TFPromotion>> list();

    /**
     * Get the information of the selected promotion
     * @param idPromotion Promotion id
     * @return A {@link TFCall} with a {@link TFPromotion} object
     */
    @GET("promotion")
    TFCall<TFPromotion> get(@Query("id") String idPromotion);

    /**
     * Check an EAN against the valid promotion lists
     * @param dataValue A {@link TFCheckEan} object
     * @return A {@link TFCall} object
     */
    @FormUrlEncoded
    @POST("promotion/checkEan")
    TFCall<TFEanChecked> checkEan(@Field("dataValue") TFCheckEan dataValue);

}
