package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptInfo;
import it.norlarel.sdk.model.receipt.TFReceiptUpdate;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Service to communicate with the server about receipts
 */
public interface TFReceiptService {

    /**
     * Get the receipt list
     * @param initialRow Row to start to retrieve items from
     * @param listSize Max number of the list to retrieve
     * @return A {@link TFCall} with a list of {@link TFReceipt} objects
     */
    @GET("receipt/list")
    TFCall<List<TFReceipt>> list(@Query("initialRow") String initialRow, @Query("listSize") String listSize);

    /**
     * Get the receipt list information without retrieving any receipt
     *
     * @return A {@link TFCall} with a {@link TFReceiptInfo} object
     */
    @GET("receipt/list?initialRow=0&listSize=0")
    TFCall<TFReceiptInfo> getReceiptInfo();

    /**
     * Get the information of the selected receipt
     * @param idReceipt Receipt id
     * @return A {@link TFCall} with a {@link TFReceipt} object
     */
    @GET("receipt")
    TFCall<TFReceipt> get(@Query("id") String idReceipt);

    /**
     * Send a receipt update
     * @param dataValue A {@link TFReceiptUpdate} object
     * @return A {@link TFCall} object
     */
    @FormUrlEncoded
    @POST("receipt/update")
    TFCall<Void> update(@Field("dataValue") TFReceiptUpdate dataValue);

    /**
     * Add a photo to a receipt
     * @param requestBody A {@link RequestBody} object
     * @return A {@link TFCall} with the {@link ResponseBody}
     */
    @POST("receipt/serverPhoto")
    TFCall<ResponseBody> addPhotoToReceipt(@Body RequestBody requestBody);

    /**
     * Send a request to add a new receipt
     * @param requestBody A {@link RequestBody} object
     * @return A {@link TFCall} with the {@link ResponseBody}
     */
    @POST("receipt")
    TFCall<ResponseBody> createNewReceipt(@Body RequestBody requestBody);

    /**
     * Get a picture relative to a receipt
     * @param photoUrl The url of the photo
     */
    @GET
    TFCall<ResponseBody> getPhoto(@Url String photoUrl);

}
