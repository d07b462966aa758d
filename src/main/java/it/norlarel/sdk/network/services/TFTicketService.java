package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.support.TFTicket;
import it.norlarel.sdk.model.support.TFTicketRequest;
import it.norlarel.sdk.model.support.TFTicketResponse;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Service to obtain support tickets from the server
 */
public interface TFTicketService {

    /**
     * Get the support ticket list
     * @return A {@link TFCall} with a list of {@link TFTicket} objects
     */
    @GET("ticket/list")
    TFCall<List<TFTicket>> list();

    /**
     * Get the information of the selected ticket
     * @param idTicket Ticket id
     * @return A {@link TFCall} with a {@link TFTicket} object
     */
    @GET("ticket")
    TFCall<TFTicket> get(@Query("id") String idTicket);

    /**
     * Create a new ticket from the user
     * @param dataValue A {@link TFTicketRequest} object
     * @return A {@link TFCall} with a {@link TFTicketResponse} object
     */
    @FormUrlEncoded
    @POST("ticket/open")
    TFCall<TFTicketResponse> open(@Field("dataValue") TFTicketRequest dataValue);

    /**
     * Update an existing ticket from the user
     * @param dataValue A {@link TFTicketRequest} object
     * @return A {@link TFCall} with a {@link TFTicketResponse} object
     */
    @FormUrlEncoded
    @POST("ticket/update")
    TFCall<TFTicketResponse> update(@Field("dataValue") TFTicketRequest dataValue);

}
