package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.user.TFPushNotificationConfig;
import it.norlarel.sdk.model.user.TFPushNotificationRequest;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Service to save user push notification preferences on the server
 */
public interface TFPushNotificationService {

    /**
     * Register the device
     * @param dataValue A {@link TFPushNotificationRequest} object
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("pushnotification/register")
    TFCall<Void> register(@Field("dataValue") TFPushNotificationRequest dataValue);

    /**
     * Get the push notification configuration status
     * @return A {@link TFCall} object with a {@link TFPushNotificationConfig} object inside
     */
    @GET("pushnotification")
    TFCall<TFPushNotificationConfig> get();

    /**
     * Set the push notification configuration status
     * @param dataValue A {@link TFPushNotificationConfig} object
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("pushnotification/configure")
    TFCall<Void> configure(@Field("dataValue") TFPushNotificationConfig dataValue);

}
