package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.support.TFCausal;

import java.util.List;

import retrofit2.http.GET;

/**
 * Service to obtain support causals from the server
 */
public interface TFCausalService {

    /**
     * Get the support causals list
     * @return A {@link TFCall} with a list of {@link TFCausal} objects
     */
    @GET("ticket/causal/list")
    TFCall<List<TFCausal>> list();

}
