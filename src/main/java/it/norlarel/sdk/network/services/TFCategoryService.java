package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.shopwindow.TFCategory;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Service to obtain categories information from the server
 */
public interface TFCategoryService {

    /**
     * Get the information of the selected category
     * @param idCategory Category id
     * @return A {@link TFCall} with the {@link TFCategory} object
     */
    @GET("category")
    TFCall<TFCategory> get(@Query("id") String idCategory);

    /**
     * Get the category list
     * @param rewardTypeList The {@link it.norlarel.sdk.model.common.TFRewardType} list
     * @return A {@link TFCall} with a list of {@link TFCategory} objects
     */
    @GET("category/list")
    TFCall<List<TFCategory>> list(@Query("type") List<TFRewardType> rewardTypeList);

}
