package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.user.TFFlashInfo;
import it.norlarel.sdk.model.user.TFMemberInfo;
import it.norlarel.sdk.model.user.TFRegisterAdv;
import it.norlarel.sdk.model.user.TFRegistration;
import it.norlarel.sdk.model.user.TFResetPassword;
import it.norlarel.sdk.model.user.TFUpdatePassword;
import it.norlarel.sdk.model.user.TFUpdateUser;
import it.norlarel.sdk.model.user.TFUser;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Service to obtain or modify user information on the server
 */
public interface TFUserService {

    /**
     * Retrieve user information
     * @param userIdentifier User identifier
     * @return A {@link TFCall} with a {@link TFUser} object
     */
    @GET("user")
    TFCall<TFUser> get(@Query("id") String userIdentifier);

    /**
     * Retrieve user's member information
     *
     * @return A {@link TFCall} with a {@link TFMemberInfo} object
     */
    @GET("user/member")
    TFCall<TFMemberInfo> getMemberInfo();

    /**
     * Retrieve user's flash information
     *
     * @return A {@link TFCall} with a {@link TFFlashInfo} object
     */
    @GET("user/flashinfo")
    TFCall<TFFlashInfo> getFlashInfo();

    /**
     * Register a user through a social login
     * @param dataValue A {@link TFRegistration} object
     * @param typeAuth Authentication type
     * @param userId User id
     * @param userToken User token
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("user/registration")
    TFCall<Void> registerSocial(@Field("dataValue") TFRegistration dataValue,
                          @Header(TFAuthenticationService.UBL_TYPE_AUTH) String typeAuth,
                          @Header(TFAuthenticationService.UBL_USER_ID) String userId,
                          @Header(TFAuthenticationService.UBL_USER_TOKEN) String userToken);

    /**
     * Register the user to the platform
     * @param dataValue A {@link TFRegistration} object
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("user/registration")
    TFCall<Void> register(@Field("dataValue") TFRegistration dataValue);

    /**
     * Call to update the information of the user
     * @param dataValue A {@link TFUpdateUser} object
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("user/update")
    TFCall<Void> updateUser(@Field("dataValue") TFUpdateUser dataValue);

    /**
     * Call to update the password of the user
     * @param dataValue A {@link TFUpdatePassword} object
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("user/password/update")
    TFCall<Void> updatePassword(@Field("dataValue") TFUpdatePassword dataValue);

    /**
     * Call to reset the password of the user
     * @param dataValue A {@link TFResetPassword} object
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("user/password/reset")
    TFCall<Void> resetPassword(@Field("dataValue") TFResetPassword dataValue);

    /**
     * Register the user to receive advertising
     * @param dataValue A {@link TFRegisterAdv} object
     * @return A {@link TFCall} object (BODY EMPTY)
     */
    @FormUrlEncoded
    @POST("user/registerAdv")
    TFCall<Void> registerAdv(@Field("dataValue") TFRegisterAdv dataValue);

}
