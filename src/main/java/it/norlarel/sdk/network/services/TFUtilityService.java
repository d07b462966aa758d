package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.utility.TFNotification;
import it.norlarel.sdk.model.utility.TFProvince;
import it.norlarel.sdk.model.utility.TFStore;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

/**
 * Service to obtain privacy information and regulations from the server
 */
public interface TFUtilityService {

    /**
     * Get the FAQ
     * @return A {@link TFCall} object containing the {@link ResponseBody}
     */
    @GET("regulation/faq")
    TFCall<ResponseBody> faq();

    /**
     * Get the Privacy
     * @return A {@link TFCall} object containing the {@link ResponseBody}
     */
    @GET("regulation/privacy")
    TFCall<ResponseBody> privacy();

    /**
     * Get the regulation
     * @return A {@link TFCall} object containing the {@link ResponseBody}
     */
    @GET("regulation/regulation")
    TFCall<ResponseBody> regulation();

    /**
     * Get the news list
     * @return A {@link TFCall} with a list of {@link TFNotification} objects
     */
    @GET("news/list")
    TFCall<List<TFNotification>> notificationList();

    /**
     * Get the province list
     * @return A {@link TFCall} with a list of {@link TFProvince} objects
     */
    @GET("utility/province/list")
    TFCall<List<TFProvince>> provinceList();

    /**
     * Get the store list
     * @return A {@link TFCall} with a list of {@link TFStore} objects
     */
    @GET("utility/store/list")
    TFCall<List<TFStore>> storeList();

}
