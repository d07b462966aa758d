package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.redeem.TFInstrument;
import it.norlarel.sdk.model.redeem.TFInstrumentRequest;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Service to obtain redemption instruments from the server
 */
public interface TFInstrumentService {

    /**
     * Retrieve the list of all redemption instruments associated to the user
     * @return List of {@link TFInstrument} objects
     */
    @GET("redeem/instr/list")
    TFCall<List<TFInstrument>> list();

    /**
     * Edit a redemption instrument
     * @param dataValue A {@link TFInstrumentRequest} object
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("redeem/instr")
    TFCall<Void> update(@Field("dataValue") TFInstrumentRequest dataValue);

}
