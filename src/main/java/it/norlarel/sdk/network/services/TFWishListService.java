package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Service to manage the wishlist of a user on the server
 */
public interface TFWishListService {

    /**
     * List the rewards inserted in the wishlist
     * @return A {@link TFCall} with a {@link TFWishList}
     */
    @GET("wishlist")
    TFCall<TFWishList> list();

    /**
     * Save a {@link TFWishList} on the server
     * @param dataValue A {@link TFWishList} object
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("wishlist")
    TFCall<Void> update(@Field("dataValue") TFWishList dataValue);

}
