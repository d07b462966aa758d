package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.utility.TFNotification;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Service to obtain news list and news information from the server
 */
public interface TFNewsService {

    /**
     * Return the list of news
     * @return A {@link TFCall} with a list of {@link TFNotification} objects
     */
    @GET("news/list")
    TFCall<List<TFNotification>> list();

    /**
     * Get the information of the selected news
     * @param idNews News id
     * @return A {@link TFCall} with a {@link TFNotification} object
     */
    @GET("news")
    TFCall<TFNotification> get(@Query("id") String idNews);

}
