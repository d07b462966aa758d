package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.shopwindow.TFBrand;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Service to obtain brands information from the server
 */
public interface TFBrandService {

    /**
     * Get the brand information of the selected brand
     * @param idBrand Brand id
     * @return A {@link TFCall} with the {@link TFBrand} object
     */
    @GET("brand")
    TFCall<TFBrand> get(@Query("id") String idBrand);

    /**
     * Get the brand list
     * @return A {@link TFCall} with a list of {@link TFBrand} objects
     */
    @GET("brand/list")
    TFCall<List<TFBrand>> list();

}
