package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.shopwindow.TFShoppingList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Service to manage the shopping list of a user on the server
 */
public interface TFShoppingListService {

    /**
     * List the rewards inserted in the shopping list
     * @return A {@link TFCall} with a {@link TFShoppingList}
     */
    @GET("shoppinglist")
    TFCall<TFShoppingList> list();

    /**
     * Save a {@link TFShoppingList} on the server
     * @param dataValue A {@link TFShoppingList} object
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("shoppinglist")
    TFCall<Void> update(@Field("dataValue") TFShoppingList dataValue);

}
