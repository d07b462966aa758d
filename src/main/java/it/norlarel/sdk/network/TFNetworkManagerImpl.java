/*
 * Builds one Retrofit client for the SDK's web services, hands out the typed service proxies, and
 * keeps the user's session token on every call. init wires an OkHttp client from a session
 * interceptor, a body-level logging interceptor, certificate pins from the config, fixed timeouts
 * and a TLS 1.2 connection spec, then a Retrofit instance with a custom Gson and call adapter, and
 * creates each service interface once. On each request the inner interceptor merges the configured
 * headers, attaches the guest or session token, and then reads the response body either to pick up
 * a new token or, on 401, to fall back to guest. The token lives in memory inside the interceptor
 * and in private SharedPreferences, so loadSessionToken must be called to restore a saved login;
 * until then the guest token from the config is used.
 */
package it.norlarel.sdk.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import it.norlarel.sdk.core.TFCoreProperties;
import it.norlarel.sdk.internal.commons.Subject;
import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.model.network.TFCallAdapter;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.receipt.TFCheckEan;
import it.norlarel.sdk.model.receipt.TFEanChecked;
import it.norlarel.sdk.model.receipt.TFReceipt;
import it.norlarel.sdk.model.receipt.TFReceiptInfo;
import it.norlarel.sdk.model.receipt.TFReceiptUpdate;
import it.norlarel.sdk.model.redeem.TFInstrument;
import it.norlarel.sdk.model.redeem.TFInstrumentRequest;
import it.norlarel.sdk.model.redeem.TFRedeem;
import it.norlarel.sdk.model.redeem.TFRedeemInfo;
import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFCategory;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.shopwindow.TFShoppingList;
import it.norlarel.sdk.model.shopwindow.TFWishList;
import it.norlarel.sdk.model.support.TFCausal;
import it.norlarel.sdk.model.support.TFTicket;
import it.norlarel.sdk.model.support.TFTicketHistory;
import it.norlarel.sdk.model.support.TFTicketRequest;
import it.norlarel.sdk.model.support.TFTicketResponse;
import it.norlarel.sdk.model.user.TFFlashInfo;
import it.norlarel.sdk.model.user.TFLogin;
import it.norlarel.sdk.model.user.TFLoginTechRequest;
import it.norlarel.sdk.model.user.TFMember;
import it.norlarel.sdk.model.user.TFMemberInfo;
import it.norlarel.sdk.model.user.TFPushNotificationConfig;
import it.norlarel.sdk.model.user.TFPushNotificationRequest;
import it.norlarel.sdk.model.user.TFRegistration;
import it.norlarel.sdk.model.user.TFResetPassword;
import it.norlarel.sdk.model.user.TFUpdatePassword;
import it.norlarel.sdk.model.user.TFUser;
import it.norlarel.sdk.model.utility.TFAppBlocked;
import it.norlarel.sdk.model.utility.TFNotification;
import it.norlarel.sdk.model.utility.TFProvince;
import it.norlarel.sdk.model.utility.TFStore;
import it.norlarel.sdk.network.services.TFAuthenticationService;
import it.norlarel.sdk.network.services.TFBrandService;
import it.norlarel.sdk.network.services.TFCategoryService;
import it.norlarel.sdk.network.services.TFCausalService;
import it.norlarel.sdk.network.services.TFInstrumentService;
import it.norlarel.sdk.network.services.TFNewsService;
import it.norlarel.sdk.network.services.TFPromotionService;
import it.norlarel.sdk.network.services.TFPushNotificationService;
import it.norlarel.sdk.network.services.TFReceiptService;
import it.norlarel.sdk.network.services.TFRedeemService;
import it.norlarel.sdk.network.services.TFShoppingListService;
import it.norlarel.sdk.network.services.TFTicketService;
import it.norlarel.sdk.network.services.TFUserService;
import it.norlarel.sdk.network.services.TFUtilityService;
import it.norlarel.sdk.network.services.TFWishListService;
import it.norlarel.sdk.utils.TFFormats;
import it.norlarel.sdk.utils.TFLogger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *
 * Component based on Retrofit library.
 * Provides a reusable and common gate class, to be instantiated an reused anywhere.
 *
 */
public class TFNetworkManagerImpl {

    /**
     * Also used by the static inner interceptor when it logs an invalid session.
     */
    private final static String TAG = TFNetworkManagerImpl.class.getSimpleName();

    /**
     * To separate Sdk files from app shared prefs.
     */
    private static final String KEY_SHARED_NAME = "TF-SERVICEFACTORY";

    /**
     * Android Shared Pref keys
     */
    private static final String KEY_SESS_TOKEN = "KEY-SESS-TOKEN";
    /**
     * Holds the last non-empty user id; setToken never overwrites it with an empty or null id, so
     * it survives a logout or a 401 reset.
     */
    private static final String KEY_SESS_USER = "KEY-SESS-USER";

    /**
     * Built in init and used there to create every service proxy, so all proxies share the same
     * OkHttp client and interceptor.
     */
    private Retrofit retrofit;
    /**
     * Supplies the base URL, guest token, certificate pins, default headers and API version; the
     * same instance is handed to the interceptor.
     */
    private TFCoreProperties.TFCoreConfig config;

    /**
     * Each proxy field is assigned once in init and returned as is by its getter.
     */
    private TFPromotionService promotionService;
    private TFBrandService brandService;
    private TFCategoryService categoryService;
    private TFNewsService newsService;
    private TFUserService userService;
    private TFAuthenticationService authenticationService;
    private TFTicketService ticketService;
    private TFCausalService causalService;
    private TFWishListService wishListService;
    private TFShoppingListService shoppingListService;
    private TFReceiptService receiptService;
    private TFRedeemService redeemService;
    private TFPushNotificationService pushNotificationService;
    private TFInstrumentService instrumentService;
    private TFUtilityService utilityService;

    /**
     * Used to open the private SharedPreferences; the same context is given to the interceptor,
     * which writes the token there.
     */
    private Context context;
    /**
     * Owns the live token and the login and app-blocked subjects; the public session methods here
     * delegate to it.
     */
    private HttpClientInterceptor httpClientInterceptor;


    /**
     * All setup runs here, so any exception from init reaches the caller and no half-built manager
     * is returned.
     */
    public TFNetworkManagerImpl(Context context, TFCoreProperties.TFCoreConfig config) throws Exception {
        init(context, config);
    }

    /**
     * Check the status of the app.
     * Logged or guest session?
     *
     */
    public boolean isLogged(){
        // Logged means only that the in-memory token differs from the guest token; no server check
        // is made.
        return httpClientInterceptor.isLogged();
    }

    /**
     * The subject's value changes only when setToken flips the logged state, so observers see
     * transitions, not every token refresh.
     */
    public Subject<Boolean> getIsLoggedUser(){
        return httpClientInterceptor.getIsLoggedUser();
    }

    /**
     * Starts as not blocked and is switched to blocked only when a 401 body carries the
     * app-blocked error code.
     */
    public Subject<TFAppBlocked> getAppBlocked(){
        return httpClientInterceptor.getAppBlocked();
    }


    /**
     * Gets the token, logged or guest.
     *
     */
    public String getSessionToken(){
        // Returns the in-memory token, which is still the guest token before loadSessionToken even
        // if a login was saved earlier.
        return httpClientInterceptor.getToken();
    }

    public String getUserId(){
        // Reads the stored user id directly, with an empty string when none was ever written.
        SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_NAME, Context.MODE_PRIVATE);
        return preferences.getString(KEY_SESS_USER, "");
    }

    /**
     * Order matters: the interceptor must exist before the OkHttp client that uses it, and the
     * client before the Retrofit instance that wraps it.
     */
    private void init(Context context, TFCoreProperties.TFCoreConfig config) throws Exception {
        this.config = config;
        this.context = context;

        // The new interceptor starts on the guest token; a saved session is only restored by
        // loadSessionToken.
        httpClientInterceptor =
                new HttpClientInterceptor(this.config, this.context);


        // Routes OkHttp's log lines through TFLogger under a fixed tag.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                TFLogger.d("WS LOGGING", message);
            }
        });
        // BODY level logs request and response lines, headers and full bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Each entry of certificatePublicKeys is cast to a Tuple2 of host pattern and pin array;
        // an entry that fails the cast or is rejected by the builder is logged and skipped, and
        // the client is still built with the remaining pins.
        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        Stream.of(this.config.certificatePublicKeys)
                .forEach(tpl -> {
                    try {
                        Tuple.Tuple2 tuple = (Tuple.Tuple2) tpl;
                        builder.add((String) tuple.first, (String[]) tuple.second);
                    }catch (Exception x){
                        Log.e("EXC", x.getMessage());
                    }
                });

        // The session interceptor is added first, so the logging interceptor runs inside it: it
        // logs the request after headers and token are added, and the raw response before token
        // handling. Only the one TLS spec is listed, so no cleartext spec is available for
        // plain-HTTP URLs.
        OkHttpClient.Builder httpClient =
                new OkHttpClient.Builder()
                        .certificatePinner(builder.build())
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(httpClientInterceptor)
                        .addInterceptor(loggingInterceptor)
                        .connectionSpecs(Collections.singletonList(buildSslSpecs()));


        // Retrofit requires the base URL to end with a slash, or build throws; the Gson from
        // buildGson is used for every request and response body.
        retrofit = new Retrofit.Builder()
                .baseUrl(config.baseUrl.toString())
                .addConverterFactory(GsonConverterFactory.create(buildGson()))
                .addCallAdapterFactory(new TFCallAdapter.TFCallAdapterFactory())
                .client(httpClient.build())
                .build();

        // Each create returns a dynamic proxy over the shared client, so every service call passes
        // through the session interceptor and uses the same token.
        promotionService = retrofit.create(TFPromotionService.class);
        brandService = retrofit.create(TFBrandService.class);
        categoryService = retrofit.create(TFCategoryService.class);
        newsService = retrofit.create(TFNewsService.class);
        userService = retrofit.create(TFUserService.class);
        authenticationService = retrofit.create(TFAuthenticationService.class);
        ticketService = retrofit.create(TFTicketService.class);
        causalService = retrofit.create(TFCausalService.class);
        instrumentService = retrofit.create(TFInstrumentService.class);
        wishListService = retrofit.create(TFWishListService.class);
        shoppingListService = retrofit.create(TFShoppingListService.class);
        receiptService = retrofit.create(TFReceiptService.class);
        redeemService = retrofit.create(TFRedeemService.class);
        pushNotificationService = retrofit.create(TFPushNotificationService.class);
        utilityService = retrofit.create(TFUtilityService.class);
    }


    /**
     * Add here entity (de)serialization.
     *
     */
    private Gson buildGson(){
        // TypeTokens capture the parameterized list types because Gson matches an adapter
        // registered for a Type exactly, so the list deserializer for List<TFBrand> applies to
        // that list type and to no other.
        final Type LIST_BRANDS_TYPE = new TypeToken<List<TFBrand>>(){}.getType();
        final Type LIST_PROMOTIONS_TYPE = new TypeToken<List<TFPromotion>>(){}.getType();
        final Type LIST_CATEGORIES_TYPE = new TypeToken<List<TFCategory>>(){}.getType();
        final Type LIST_NOTIFICATION_TYPE = new TypeToken<List<TFNotification>>(){}.getType();
        final Type LIST_TFTICKET_TYPE = new TypeToken<List<TFTicket>>(){}.getType();
        final Type LIST_TFCASUAL_TYPE = new TypeToken<List<TFCausal>>(){}.getType();
        final Type LIST_TFINSTRUMENT_TYPE = new TypeToken<List<TFInstrument>>(){}.getType();
        final Type LIST_TFRECEIPT_TYPE = new TypeToken<List<TFReceipt>>(){}.getType();
        final Type LIST_TFREDEEM_TYPE = new TypeToken<List<TFRedeem>>(){}.getType();
        final Type LIST_TFMEMBER_POINTS_STORE_TYPE = new TypeToken<List<TFMember>>(){}.getType();
        final Type LIST_TFPROVINCE_TYPE = new TypeToken<List<TFProvince>>(){}.getType();
        final Type LIST_TFSTORE_TYPE = new TypeToken<List<TFStore>>(){}.getType();

        // excludeFieldsWithoutExposeAnnotation only limits reflective field handling; types with
        // their own serializer or deserializer produce and read JSON as that adapter decides. When
        // a type has a serializer and a deserializer registered separately, each direction is
        // served by its own adapter, since a tree adapter missing one side delegates to the next
        // adapter registered for that type.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER())
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(TFRegistration.class, new TFRegistration.Serializer())
                .registerTypeAdapter(TFUpdatePassword.class, new TFUpdatePassword.Serializer())
                .registerTypeAdapter(TFResetPassword.class, new TFResetPassword.Serializer())
                .registerTypeAdapter(TFUser.class, new TFUser.Serializer())
                .registerTypeAdapter(TFUser.class, new TFUser.Deserializer())
                .registerTypeAdapter(TFFlashInfo.class, new TFFlashInfo.Deserializer())
                .registerTypeAdapter(TFBrand.class, new TFBrand.Deserializer())
                .registerTypeAdapter(LIST_BRANDS_TYPE, new TFBrand.ListDeserializer())
                .registerTypeAdapter(TFPromotion.class, new TFPromotion.Deserializer())
                .registerTypeAdapter(LIST_PROMOTIONS_TYPE, new TFPromotion.ListDeserializer())
                .registerTypeAdapter(TFCategory.class, new TFCategory.Deserializer())
                .registerTypeAdapter(LIST_CATEGORIES_TYPE, new TFCategory.ListDeserializer())
                .registerTypeAdapter(TFNotification.class, new TFNotification.Deserializer())
                .registerTypeAdapter(LIST_NOTIFICATION_TYPE, new TFNotification.ListDeserializer())
                .registerTypeAdapter(TFTicketRequest.class, new TFTicketRequest.Serializer())
                .registerTypeAdapter(TFTicketResponse.class, new TFTicketRequest.Serializer())
                .registerTypeAdapter(LIST_TFINSTRUMENT_TYPE, new TFInstrument.ListDeserializer())
                .registerTypeAdapter(TFInstrumentRequest.class, new TFInstrumentRequest.Serializer())
                .registerTypeAdapter(TFTicket.class, new TFTicket.Deserializer())
                .registerTypeAdapter(LIST_TFCASUAL_TYPE, new TFCausal.ListDeserializer())
                .registerTypeAdapter(TFTicketHistory.class, new TFTicketHistory.Deserializer())
                .registerTypeAdapter(LIST_TFTICKET_TYPE, new TFTicket.ListDeserializer())
                .registerTypeAdapter(TFWishList.class, new TFWishList.ListDeserializer())
                .registerTypeAdapter(TFShoppingList.class, new TFShoppingList.Serializer())
                .registerTypeAdapter(TFShoppingList.class, new TFShoppingList.ListDeserializer())
                .registerTypeAdapter(TFReceipt.class, new TFReceipt.Deserializer())
                .registerTypeAdapter(LIST_TFRECEIPT_TYPE, new TFReceipt.ListDeserializer())
                .registerTypeAdapter(TFRedeem.class, new TFRedeem.Deserializer())
                .registerTypeAdapter(TFPushNotificationRequest.class, new TFPushNotificationRequest.Serializer())
                .registerTypeAdapter(LIST_TFREDEEM_TYPE, new TFRedeem.ListDeserializer())
                .registerTypeAdapter(TFMemberInfo.class,new TFMemberInfo.Deserializer())
                .registerTypeAdapter(LIST_TFMEMBER_POINTS_STORE_TYPE,new TFMember.ListDeserializer())
                .registerTypeAdapter(TFPushNotificationConfig.class, new TFPushNotificationConfig.Serializer())
                .registerTypeAdapter(TFPushNotificationConfig.class, new TFPushNotificationConfig.Deserializer())
                .registerTypeAdapter(TFReceiptUpdate.class, new TFReceiptUpdate.Serializer())
                .registerTypeAdapter(TFEanChecked.class, new TFEanChecked.Deserializer())
                .registerTypeAdapter(TFCheckEan.class, new TFCheckEan.Serializer())
                .registerTypeAdapter(TFLogin.class, new TFLogin.Deserializer())
                .registerTypeAdapter(TFLoginTechRequest.class, new TFLoginTechRequest.Serializer())
                .registerTypeAdapter(TFProvince.class, new TFProvince.Deserializer())
                .registerTypeAdapter(LIST_TFPROVINCE_TYPE, new TFProvince.ListDeserializer())
                .registerTypeAdapter(TFStore.class, new TFStore.Deserializer())
                .registerTypeAdapter(LIST_TFSTORE_TYPE,  new TFStore.ListDeserializer())
                .registerTypeAdapter(TFRedeemInfo.class, new TFRedeemInfo.Deserializer())
                .registerTypeAdapter(TFReceiptInfo.class, new TFReceiptInfo.Deserializer())
                .create();
    }

    /**
     * Restores the saved token and user id; without this call the manager keeps using the guest
     * token after an app restart.
     */
    public void loadSessionToken(){
        this.httpClientInterceptor.loadSessionToken();
    }

    /**
     * Logout here is local only: it switches the token back to guest and passes the current stored
     * user id so it stays saved; setToken then pushes false to the login subject if a user was
     * logged.
     */
    public void doLogout(){
        HttpClientInterceptor.AuthToken authToken;
        authToken = new HttpClientInterceptor.AuthToken();
        authToken.userId = getUserId();
        authToken.idUserSession = config.apiGuestToken;
        this.httpClientInterceptor.setToken(authToken);
    }

    /**
     * Handles the token session, injects it in resource calls.
     * Handles auth eventual errors.
     *
     */
    private static class HttpClientInterceptor implements Interceptor {

        /**
         * Also the Gson target when a response body is scanned for a new token, so its field names
         * must match the JSON keys of the session payload.
         */
        private static class AuthToken{
            public String idUserSession;
            public String userId;
        }

        /**
         * Seeded from isLogged at construction, which is false then because the token starts as
         * guest.
         */
        protected Subject<Boolean> isLoggedUser;
        protected Subject<TFAppBlocked> isAppBlocked;

        private Context context;
        private TFCoreProperties.TFCoreConfig configuration;
        /**
         * Read and written only inside synchronized blocks on the interceptor, since OkHttp may
         * run calls on several threads.
         */
        private String sessionToken;

        public Subject<Boolean> getIsLoggedUser(){
            return isLoggedUser;
        }
        public Subject<TFAppBlocked> getAppBlocked(){
            return isAppBlocked;
        }

        /**
         * sessionToken must be assigned before isLogged is called for the subject's first value,
         * otherwise the comparison would run on a null token.
         */
        public HttpClientInterceptor(TFCoreProperties.TFCoreConfig configuration, Context context){
            this.context = context;
            this.configuration = configuration;
            this.sessionToken = configuration.apiGuestToken;
            isLoggedUser = new Subject<>(isLogged());
            isAppBlocked = new Subject<>(new TFAppBlocked(false, null));
        }

        /**
         * The lock covers the token write, the preference edit and the subject check, so two
         * concurrent token changes cannot interleave their notifications.
         */
        public void setToken(AuthToken token){
            synchronized (this) {

                SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_NAME, Context.MODE_PRIVATE);
                sessionToken = token.idUserSession;

                SharedPreferences.Editor editor = preferences.edit();
                try {
                    editor.putString(KEY_SESS_TOKEN, token.idUserSession);
                    if(token.userId != null && !token.userId.isEmpty()) {
                        // don't override with null if an anonymous token is retrieved
                        // (e.g. a refreshed token), previous valid token should be kept
                        editor.putString(KEY_SESS_USER, token.userId);
                    }
                } finally {
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so getUserId sees the new id immediately.
                    if (editor != null)
                        editor.apply();
                }

                //notify the logging status change
                if(isLogged() != isLoggedUser.get().get()) {
                    // Only a change of state is published: guest to token abc pushes true, while a
                    // refresh from abc to def leaves the subject untouched.
                    isLoggedUser.set(isLogged());
                }
            }
        }

        /***
         * Load the session token from preferences, set as current
         */
        public void loadSessionToken(){
            // A missing token defaults to the guest token and a missing user id to an empty
            // string, which setToken then leaves unwritten.
            SharedPreferences preferences = context.getSharedPreferences(KEY_SHARED_NAME, Context.MODE_PRIVATE);
            AuthToken token = new AuthToken();
            token.idUserSession = preferences.getString(KEY_SESS_TOKEN, configuration.apiGuestToken);
            token.userId = preferences.getString(KEY_SESS_USER, "");
            this.setToken(token);
        }

        /**
         * Synchronized so a caller never sees a token half way through setToken.
         */
        public String getToken(){
            synchronized (this) {
                return sessionToken;
            }
        }

        /**
         * Plain string comparison against the configured guest token.
         */
        public boolean isLogged(){
            synchronized (this){
                return !sessionToken.equals(configuration.apiGuestToken);
            }
        }

        /**
         * Runs for every call: rebuilds headers, picks the token to send, proceeds, buffers error
         * bodies, then updates the session from the response unless the path is excluded. Any
         * exception, including an IOException, is wrapped in a new IOException so OkHttp reports
         * it as a failed call.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            try {
                Request request = chain.request();

                //adjust the custom headers (issue with accept)
                Request.Builder builder = request.newBuilder();
                // The check runs on request.toString, which includes the URL, so any request whose
                // URL contains openImage loses its Accept header, even one coming from the config
                // headers.
                if(request.toString().contains("openImage")) {
                    builder.headers(fillHeaders(request))
                            .removeHeader("Accept")
                            .method(request.method(), request.body());
                } else {
                    builder.headers(fillHeaders(request))
                            .method(request.method(), request.body());
                }

                // Matching is by whole path segment, so a segment such as authentications does not
                // count as a login call.
                List<String> pathSegments = request.url().encodedPathSegments();

                // I invece il login uso il GuestToken
                boolean loginOperation = pathSegments.contains("authentication")
                        || pathSegments.contains("techLogin");

                // Se e' una registration non devo inviare il SessionToken
                boolean registerOperation = pathSegments.contains("registration");

                // se's un logout non devo sostituire il nuovo token
                boolean logoutOperation = pathSegments.contains("logout")
                        || pathSegments.contains("regulation")
                        || pathSegments.contains("regulation")
                        || pathSegments.contains("openImage");

                //add guest token in headers
                boolean useGuestToken = loginOperation || registerOperation;
                // header replaces any existing value, so login and registration always send the
                // guest token even while a user session exists; every other call sends the current
                // token.
                builder.header("ubl-Id-User-Session",
                        useGuestToken ? configuration.apiGuestToken : getToken());

                // handleApiError runs first so error responses carry a buffered body that
                // handleTokenChange can read again.
                Response response = handleApiError(chain.proceed(builder.build()));

                // Se non è un'operazione di logout aggiorno il token
                if(!logoutOperation){
                    // update the session token
                    response = handleTokenChange(response);
                }

                // For excluded paths the response is returned with its body unread, so images and
                // similar bodies are never parsed as JSON and a 401 on them does not reset the
                // session.
                return response;
            }catch (Exception x){
                throw new IOException(x);
            }
        }

        /**
         * Starts from the config headers and lets each request header overwrite the same name with
         * its first value only; for example config Accept application/json plus request Accept
         * image/png gives image/png, and a request header with two values keeps just the first.
         */
        private Headers fillHeaders(Request request){
            Headers configHeaders = Headers.of(configuration.generateHttpHeaders());
            Headers.Builder hb = configHeaders.newBuilder();
            for (Map.Entry<String, List<String>> entry : request.headers().toMultimap().entrySet()) {
                // Skips valueless entries so get(0) below cannot fail.
                if(entry.getValue().size() < 1){
                    continue;
                }

                hb.set(entry.getKey(), entry.getValue().get(0));
            }

            return hb.build();
        }

        /**
         * string() reads the whole body into memory and closes it, which is why the response is
         * rebuilt with a copy at the end.
         */
        private Response handleTokenChange(Response response) throws IOException{
            String responseBody = response.body().string();

            // A 401 on any non-excluded call drops the session to guest; the empty user id is not
            // written, so the stored id remains.
            if(response.code() == 401){
                TFLogger.i(TAG, "User Session not valid");
                AuthToken authToken;
                authToken = new AuthToken();
                authToken.idUserSession = configuration.apiGuestToken;
                authToken.userId = "";
                this.setToken(authToken);

                // The body is parsed as TFError only to detect the app-blocked code; a body that
                // is not valid JSON is ignored and the reset to guest still stands.
                try {
                    Gson gson = new GsonBuilder().create();
                    TFError error = gson.fromJson(responseBody, TFError.class);
                    if(error != null && error.errorCode == TFError.ERROR_CODE_APP_BLOCKED) {
                        isAppBlocked.set(new TFAppBlocked(true, error));
                    }
                }catch (JsonSyntaxException e){
                    //nothing to do
                }
            } else {
                // Every other status code, errors included, is scanned for a session token with a
                // default Gson, which ignores unknown fields; an empty body yields null and is
                // skipped, while a body that is not a JSON object makes fromJson throw, which
                // intercept turns into an IOException.
                Gson gson = new GsonBuilder().create();
                AuthToken newToken =  gson.fromJson(responseBody, HttpClientInterceptor.AuthToken.class);

                // Only a non-empty token that differs from the current one triggers setToken, so
                // repeated responses with the same token do not rewrite preferences or notify.
                if (newToken != null
                        && newToken.idUserSession != null
                        && !newToken.idUserSession.isEmpty()
                        && !newToken.idUserSession.equals(this.getToken())) {
                    this.setToken(newToken);
                }
            }

            // Rebuilds the response with the buffered text and original content type, since the
            // first body was consumed above.
            ResponseBody responseBodyCopy = ResponseBody.create(response.body().contentType(), responseBody);
            return response.newBuilder().body(responseBodyCopy).build();
        }

        /**
         * Integer division picks the status class: 204 gives 2 and passes untouched, while 404
         * gives 4 and has its body buffered into a string and replaced with an in-memory copy.
         */
        private Response handleApiError(Response response) throws Exception {
            int serieHttpCode = response.code() / 100;
            // if response within the 200s
            if (serieHttpCode == 2) {
                return response;
            }

            try {
                Gson gson = new GsonBuilder().create();
                String responseError = response.body().string();

                ResponseBody responseBodyCopy = ResponseBody.create(response.body().contentType(), responseError);
                return response.newBuilder().body(responseBodyCopy).build();
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * WS security SSL version.
     */
    private ConnectionSpec buildSslSpecs(){
        // Only TLS 1.2 and the six listed cipher suites are offered; a server that accepts none of
        // them fails the handshake.
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
                            CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA256,
                            CipherSuite.TLS_RSA_WITH_3DES_EDE_CBC_SHA,
                            CipherSuite.TLS_RSA_WITH_RC4_128_SHA)
                .build();
    }

    /**
     * The getters return the proxies created in init; each is shared by all callers and uses the
     * same session interceptor.
     */
    public TFUserService getUserService() {
        return userService;
    }

    public TFPromotionService getPromotionService(){
        return promotionService;
    }

    public TFBrandService getBrandService(){
        return brandService;
    }

    public TFCategoryService getCategoryService(){
        return categoryService;
    }

    public TFNewsService getNewsService(){
        return newsService;
    }

    public TFTicketService getTicketService(){ return ticketService; }

    public TFCausalService getCausalService(){return causalService; }

    public TFWishListService getWishListService(){return wishListService;}

    public TFShoppingListService getShoppingListService(){return shoppingListService;}

    public TFReceiptService getReceiptService(){return  receiptService;}

    public TFPushNotificationService getPushNotificationService() { return pushNotificationService; }

    public TFRedeemService getRedeemService(){return redeemService;}

    public TFInstrumentService getInstrumentService(){return instrumentService;}

    public TFAuthenticationService getAuthenticationService(){
        return authenticationService;
    }

    public TFUtilityService getUtilityService() {
        return utilityService;
    }

    public String getApiVersion(){
        return config.apiVersion.toString();
    }
}
