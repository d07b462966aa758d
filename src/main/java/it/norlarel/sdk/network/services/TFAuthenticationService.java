/*
 * Declares the Retrofit endpoints for logging in and out, plus the header names that login and
 * TFUserService.registerSocial both send.
 */
package it.norlarel.sdk.network.services;

import it.norlarel.sdk.model.network.TFCall;
import it.norlarel.sdk.model.user.TFLogin;
import it.norlarel.sdk.model.user.TFLoginTechRequest;
import it.norlarel.sdk.model.user.TFLogout;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Service to authenticate with the server
 */
public interface TFAuthenticationService {

    /**
     * These three header names are also referenced by TFUserService.registerSocial, so renaming
     * one changes both requests.
     */
    String UBL_TYPE_AUTH = "ubl-Type-Auth";
    String UBL_USER_ID = "ubl-User-ID";
    String UBL_USER_TOKEN = "ubl-User-Token";
    String HEADER_AUTHORIZATION = "Authorization";

    /**
     * Login is a GET with no body, so all four credentials travel as headers, and Retrofit omits
     * any header whose argument is null.
     */
    @GET("user/authentication")
    TFCall<TFLogin> login(@Header(TFAuthenticationService.HEADER_AUTHORIZATION) String authorization,
                                                 @Header(TFAuthenticationService.UBL_TYPE_AUTH) String typeAuth,
                                                 @Header(TFAuthenticationService.UBL_USER_ID) String userId,
                                                 @Header(TFAuthenticationService.UBL_USER_TOKEN) String userToken);

    @FormUrlEncoded
    @POST("user/techLogin")
    TFCall<TFLogin> loginTech(@Field("dataValue") TFLoginTechRequest dataValue);

    /**
     * Logout sends no parameters or headers of its own.
     */
    @GET("user/logout")
    TFCall<TFLogout> logout();
}
