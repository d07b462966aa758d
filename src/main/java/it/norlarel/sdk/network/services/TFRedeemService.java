package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.redeem.TFRedeem;
import it.norlarel.sdk.model.redeem.TFRedeemInfo;
import it.norlarel.sdk.model.redeem.TFRedeemRequest;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Service to obtain redemption information from the server
 */
public interface TFRedeemService {

    /**
     * Get the redemption list information without retrieving any redemption
     *
     * @return A {@link TFCall} with a {@link TFRedeemInfo} object
     */
    @GET("redeem/list?initialRow=0&listSize=0")
    TFCall<TFRedeemInfo> getRedeemInfo();

    /**
     * Get the redemption list
     * @return A {@link TFCall} with a list of {@link TFRedeem} objects
     */
    @GET("redeem/list")
    TFCall<List<TFRedeem>> list(@Query("initialRow") String initialRow, @Query("listSize") String listSize);

    /**
     * Request a redeem to the user
     * @param dataValue A {@link TFRedeemRequest} object
     * @return A {@link TFCall} object
     */
    @FormUrlEncoded
    @POST("redeem")
    TFCall<Void> request(@Field("dataValue")TFRedeemRequest dataValue);

    /**
     * Return details of the selected redeem
     * @param idRedeem Redeem id
     * @return A {@link TFCall} with a {@link TFRedeem} object
     */
    @GET("redeem")
    TFCall<TFRedeem> get(@Query("id") String idRedeem);

}
