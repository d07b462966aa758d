/*
 * Manages the user's account against the remote platform: login over several channels,
 * registration, logout, profile and password changes, privacy flags, push notification settings
 * and the advertising signup step. Most methods turn a service call into a jdeferred promise and
 * route its done or fail result to the caller's TFCallback, skipping the callback when it is null.
 * Login and logout also clear a fixed set of per-user cache entries, and a successful login then
 * runs registerAdv before the caller hears of success. Session state is held by the shared network
 * manager, which getUser, logoff and logged read or change.
 */
package it.norlarel.sdk.managers.impl;

import android.os.Build;
import android.util.Base64;

import it.norlarel.sdk.core.TFCore;
import it.norlarel.sdk.internal.commons.Observable;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallException;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFChannelType;
import it.norlarel.sdk.model.user.TFFlashInfo;
import it.norlarel.sdk.model.user.TFLogin;
import it.norlarel.sdk.model.user.TFLoginTechRequest;
import it.norlarel.sdk.model.user.TFLogout;
import it.norlarel.sdk.model.user.TFMemberInfo;
import it.norlarel.sdk.model.user.TFPushNotificationConfig;
import it.norlarel.sdk.model.user.TFPushNotificationRequest;
import it.norlarel.sdk.model.user.TFRegistration;
import it.norlarel.sdk.model.user.TFResetPassword;
import it.norlarel.sdk.model.user.TFUpdatePassword;
import it.norlarel.sdk.model.user.TFUpdateUser;
import it.norlarel.sdk.model.user.TFUser;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.network.services.TFAuthenticationService;
import it.norlarel.sdk.network.services.TFPushNotificationService;
import it.norlarel.sdk.network.services.TFUserService;
import it.norlarel.sdk.services.UserService;
import it.norlarel.sdk.services.impl.RegisterAdvertisingService;
import it.norlarel.sdk.services.impl.UserServiceImpl;
import it.norlarel.sdk.utils.TFCacheKeys;
import it.norlarel.sdk.utils.TFCacheUtils;
import it.norlarel.sdk.utils.TFLogger;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Implement a facade for all methods relative to User Manager Self Care API:
 * Login and registration
 *
 */
public class TFUserManagerImpl implements TFUserManager {

    /**
     * Log tag passed to every TFLogger call in this class.
     */
    static final String TAG = "TFUserManagerImpl";

    /**
     * Shared network manager that supplies the three remote services and owns the session state:
     * isLogged, doLogout, getApiVersion and the logged-user observable.
     */
    private TFNetworkManagerImpl tfNetworkManager;
    private AsyncPersistenceCache cache;

    private TFAuthenticationService tfAuthenticationService;
    private TFPushNotificationService tfPushNotificationService;
    /**
     * Remote user service used for registration, password reset and change, profile update and
     * flash info.
     */
    TFUserService tfUserService;

    /**
     * Reads user and member info for getUser and getMember, taking a ServiceRequestMode; built
     * from the same network manager and cache this manager receives.
     */
    private UserService userService;

    /**
     * Public constructor
     * @param tfNetworkManager
     * @param cache
     */
    public TFUserManagerImpl(TFNetworkManagerImpl tfNetworkManager,
                             AsyncPersistenceCache cache) {
        // Each service is fetched from the network manager once, here, so every later call goes
        // through these same instances.
        TFLogger.i(TAG, "Init TFUserManager");
        this.tfNetworkManager = tfNetworkManager;
        this.cache = cache;
        this.tfAuthenticationService = this.tfNetworkManager.getAuthenticationService();
        this.tfPushNotificationService = this.tfNetworkManager.getPushNotificationService();
        this.tfUserService = this.tfNetworkManager.getUserService();
        this.userService = new UserServiceImpl(tfNetworkManager, cache);
    }

    /**
     * Authentication on TFT's platform: make a login request to server and load all info
     * about the authenticated user also if the login has been made with Social Network.
     */
    @Override
    public void authentication(String userId, String token, TFChannelType tfChannelType, final TFCallback<Boolean> callback) {
        // Each local starts empty; for the unified login only the fields a channel needs are
        // filled, and the rest are sent as empty strings.
        Promise<TFLogin, TFCallException, Void> loginPromise;
        String encoded = null;
        String encodedBase64 = null;
        String tempToken = "";
        String userIdentity = "";
        String extUserId = "";

        // Only EXT, TFT, GOO and FAC are handled; for any other channel type no request is made
        // and the callback is never called. A null channel type makes the switch throw
        // NullPointerException.
        switch (tfChannelType) {
            case EXT:
                final TFLoginTechRequest tfLoginTechRequest = new TFLoginTechRequest();
                // The technical login reuses the two arguments: userId becomes the client id and
                // token becomes the server id.
                tfLoginTechRequest.setClientId(userId); // ClientId
                tfLoginTechRequest.setServerId(token); // ServerId
                // The TFLogin result is not read here; success only starts the post-login steps
                // below.
                loginPromise = this.tfAuthenticationService.loginTech(tfLoginTechRequest).promise();
                // Success
                loginPromise.done(new DoneCallback<TFLogin>() {
                    // After a successful login the cache is cleared first; always is used, so the
                    // next step runs even when clearing fails.
                    @Override
                    public void onDone(TFLogin result) {
                        // Start cleaning DynamicCache when login success
                        cleanCache().always(new AlwaysCallback<Boolean, Throwable>() { // Clean cache
                            @Override
                            public void onAlways(Promise.State state, Boolean resolved, Throwable rejected) {
                                // The caller learns the outcome only after registerAdv finishes,
                                // so an advertising signup failure reaches the callback as an
                                // authentication failure even though the login request succeeded.
                                registerAdv(new TFCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        if(callback != null)
                                            callback.onSuccess(true);
                                    }

                                    @Override
                                    public void onFail(TFError error) {
                                        if(callback != null)
                                            callback.onFail(error);
                                    }
                                });
                            }
                        });
                    }
                });

                // Fail
                loginPromise.fail(new FailCallback<TFCallException>() {
                    // A failed login skips cache clearing and registerAdv, and the exception is
                    // turned into a TFError with fromThrowable.
                    @Override
                    public void onFail(TFCallException exception) {
                        TFLogger.e(TAG, "authentication failed", null);
                        if(callback != null)
                            callback.onFail(TFError.fromThrowable(exception));
                    }
                });
                break;
            // TFT has no break and falls through into the GOO/FAC code, so all three share the
            // same login call and result handling.
            case TFT:
                // Credentials in Basic Auth mode
                encoded = userId + ':' + token;
                // NO_WRAP keeps the Base64 output on one line, as a header value needs. Example:
                // userId "ann" and token "pw" give "ann:pw", then "YW5uOnB3", so userIdentity is
                // "Basic YW5uOnB3". getBytes uses the platform's default charset.
                encodedBase64 = Base64.encodeToString(encoded.getBytes(), Base64.NO_WRAP);
                userIdentity = "Basic " + encodedBase64;
                // For TFT the password travels only inside the Basic value, so no temporary token
                // and no external user id are sent.
                tempToken = "";
            // Reached directly for GOO and FAC, or by fall-through from TFT with userIdentity
            // already set.
            case GOO:
            case FAC:
                //Calls in unified mode with host social type
                //Social login sends the external user id and its access token instead of credentials
                if(tfChannelType != TFChannelType.TFT) {
                    // The check keeps the fall-through TFT case from overwriting its Basic
                    // credentials; social channels send no Basic value and pass the external id
                    // and access token instead.
                    userIdentity = "";
                    extUserId = userId;
                    tempToken = token;
                }
                // Example for GOO with userId "42" and token "abc": userIdentity "", channel text
                // from toString, extUserId "42", tempToken "abc". For TFT the last two are "" and
                // userIdentity carries the credentials.
                loginPromise = this.tfAuthenticationService.login(userIdentity,
                        tfChannelType.toString(),
                        extUserId,
                        tempToken).promise();

                // Success
                loginPromise.done(new DoneCallback<TFLogin>() {
                    @Override
                    public void onDone(TFLogin result) {
                        // Same post-login order as the EXT path: clear cache, then registerAdv,
                        // then the caller's callback.
                        cleanCache().always(new AlwaysCallback<Boolean, Throwable>() { // Clean cache
                            @Override
                            public void onAlways(Promise.State state, Boolean resolved, Throwable rejected) {
                                registerAdv(new TFCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        if(callback != null)
                                            callback.onSuccess(true);
                                    }

                                    @Override
                                    public void onFail(TFError error) {
                                        if(callback != null)
                                            callback.onFail(error);
                                    }
                                });
                            }
                        });
                    }
                });

                // Fail
                loginPromise.fail(new FailCallback<TFCallException>() {
                    @Override
                    public void onFail(TFCallException exception) {
                        TFLogger.e(TAG, "authentication failed", null);
                        if(callback != null)
                            callback.onFail(TFError.fromThrowable(exception));
                    }
                });
                // No default branch follows, so unlisted channel types end here without any
                // callback.
                break;
        }
    }

    /**
     * Registration on TFT's platform
     */
    @Override
    public void registration(TFRegistration tfRegistration, final TFCallback<Void> callback) {
        // The channel type inside the registration selects the endpoint; a null tfRegistration
        // throws NullPointerException here, before any request.
        if(tfRegistration.getRegistrationType() == TFChannelType.TFT) {
            this.tfUserService.register(tfRegistration).enqueue(new TFCallback<Void>() {
                @Override
                public void onSuccess(Void tfObject) {
                    if (callback != null)
                        callback.onSuccess(tfObject);
                }

                @Override
                public void onFail(TFError tfError) {
                    TFLogger.e(TAG, "registration failed", null);
                    if (callback != null)
                        callback.onFail(tfError);
                }
            });
        } else {
            // Non-TFT registration passes the channel value, the external id and the temporary
            // access token next to the registration body.
            this.tfUserService.registerSocial(
                    tfRegistration,
                    tfRegistration.getRegistrationType().getValue(),
                    tfRegistration.getExtId(),
                    tfRegistration.getExtTempAccessToken()
            ).enqueue(new TFCallback<Void>() {
                @Override
                public void onSuccess(Void tfObject) {
                    if (callback != null)
                        callback.onSuccess(tfObject);
                }

                @Override
                public void onFail(TFError tfError) {
                    TFLogger.e(TAG, "registration failed", null);
                    if (callback != null)
                        callback.onFail(tfError);
                }
            });
        }
    }

    /**
     * Clears the per-user cache entries so nothing cached for the previous session is served after
     * login or logout. Callers use always, so the promise's result never blocks them.
     */
    private Promise<Boolean,Throwable,Void> cleanCache(){
        TFLogger.d(TAG, "Clean cache after login or logout");
        // Check cache to reset/invalid it
        TFCacheUtils tfCacheUtils = TFCacheUtils.getInstance();
        // Twelve keys, each passed as its toString form. Any new per-user cache key must be added
        // here to be dropped on login and logout.
        return tfCacheUtils.clearCache(
                TFCacheKeys.WISHLIST_GET.toString(),
                TFCacheKeys.USERINFO_GET.toString(),
                TFCacheKeys.MEMBERINFO_GET.toString(),
                TFCacheKeys.REDEEM_LIST.toString(),
                TFCacheKeys.REDEEM_INFO.toString(),
                TFCacheKeys.RECEIPT_ALL.toString(),
                TFCacheKeys.RECEIPT_INFO.toString(),
                TFCacheKeys.PROMOTION_FLAT.toString(),
                TFCacheKeys.INSTRUMENT_LIST.toString(),
                TFCacheKeys.TICKET_LIST.toString(),
                TFCacheKeys.NOTIFICATION_LIST.toString(),
                TFCacheKeys.SHOPPINGLIST_GET.toString());
    }

    /**
     * Logoff on TFT's platform: clean the session and the cache
     */
    @Override
    public void logoff(final TFCallback<Boolean> callback) {
        // The local session and cache are cleared on both outcomes of the server logout, so the
        // device always ends logged out.
        Promise<TFLogout,TFCallException,Void> logout =  this.tfAuthenticationService.logout().promise();
        logout.done(new DoneCallback<TFLogout>() {
            @Override
            public void onDone(TFLogout result) {
                // clean former session
                tfNetworkManager.doLogout();
                // The cache clear result is ignored; the caller gets onSuccess(true) once the
                // clear settles.
                cleanCache().always(new AlwaysCallback<Boolean, Throwable>() {
                    @Override
                    public void onAlways(Promise.State state, Boolean resolved, Throwable rejected) {
                        if(callback != null)
                            callback.onSuccess(true);
                    }
                }); // clean DynamicCache
            }
        }).fail(new FailCallback<TFCallException>() {
            @Override
            public void onFail(TFCallException logoutError) {
                //TODO: callback fail in case of fail logout?
                // clean former session
                tfNetworkManager.doLogout();
                cleanCache().always(new AlwaysCallback<Boolean, Throwable>() {
                    @Override
                    public void onAlways(Promise.State state, Boolean resolved, Throwable rejected) {
                        if(callback != null)
                            callback.onSuccess(true);
                    }
                }); // clean DynamicCache
            }
        });
    }

    /***
     * Get User info, only when a session is present
     */
    @Override
    public void getUser(ServiceRequestMode mode, final TFCallback<TFUser> callback) {
        // Without a session no request is made and the callback gets NO_SESSION_ERROR at once, on
        // the caller's thread.
        if (this.tfNetworkManager.isLogged()) {
            this.userService.getUserInfo(mode).done(new DoneCallback<TFUser>() {
                @Override
                public void onDone(final TFUser tfUser) {
                    if (callback != null)
                        callback.onSuccess(tfUser);
                }
            }).fail(new FailCallback<Throwable>() {
                @Override
                public void onFail(Throwable throwable) {
                    TFLogger.e(TAG, "getUser failed", null);
                    if (callback != null)
                        callback.onFail(TFError.fromThrowable(throwable));
                }
            });
        } else {
            // return error No Session
            if (callback != null)
                callback.onFail(TFError.NO_SESSION_ERROR);
        }
    }

    @Override
    public void resetPassword(String userId, final TFCallback<Void> callback) {
        // The user id is wrapped in a request body; no session check is made here.
        TFResetPassword tfResetPassword = new TFResetPassword(userId);
        Promise<Void, TFCallException, Void> resetPassword = this.tfUserService.resetPassword(tfResetPassword).promise();

        resetPassword.done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess(aVoid);
                }
            }
        }).fail(new FailCallback<TFCallException>() {
            @Override
            public void onFail(TFCallException exception) {
                TFLogger.e(TAG, "resetPassword failed", null);
                if (callback != null) {
                    // Unlike getUser and authentication, this path passes on the TFError held by
                    // the call exception instead of building one with fromThrowable.
                    callback.onFail(exception.getError());
                }
            }
        });
    }

    @Override
    public void updatePassword(final TFUpdatePassword tfUpdatePassword, final TFCallback<Void> callback) {
        // The request object goes to the service as given; no cache entries are cleared after a
        // password change.
        Promise<Void, TFCallException, Void> updatePassword = this.tfUserService.updatePassword(tfUpdatePassword).promise();

        updatePassword.done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess(aVoid);

                }
            }
        }).fail(new FailCallback<TFCallException>() {
            @Override
            public void onFail(TFCallException exception) {
                TFLogger.e(TAG, "updatePassword failed", null);
                if (callback != null) {
                    callback.onFail(exception.getError());
                }
            }
        });
    }

    /**
     * Method to update only user info
     * @param tfUpdateUser
     * @param callback
     */
    @Override
    public void updateUser(final TFUpdateUser tfUpdateUser, final TFCallback<Void> callback) {
        // On success three cache entries are cleared before the caller is told, so the next reads
        // of user info, wishlist and flat promotions are not served from entries cached before the
        // update.
        Promise<Void, TFCallException, Void> updateUser = this.tfUserService.updateUser(tfUpdateUser).promise();

        updateUser.done(new DoneCallback<Void>() {
            @Override
            public void onDone(final Void aVoid) {
                // Only these three keys are cleared, unlike the twelve cleared by cleanCache.
                TFCacheUtils.getInstance().clearCache(
                        TFCacheKeys.USERINFO_GET.toString(),
                        TFCacheKeys.WISHLIST_GET.toString(),
                        TFCacheKeys.PROMOTION_FLAT.toString()
                ).always(new AlwaysCallback<Boolean, Throwable>() {
                    @Override
                    public void onAlways(Promise.State state, Boolean resolved, Throwable rejected) {
                        // Success is reported once the clear settles, whether or not it succeeded.
                        if(callback != null)
                            callback.onSuccess(aVoid);
                    }
                });
            }
        }).fail(new FailCallback<TFCallException>() {
            @Override
            public void onFail(TFCallException exception) {
                TFLogger.e(TAG, "update User failed", null);
                if (callback != null) {
                    callback.onFail(exception.getError());
                }
            }
        });
    }

    /**
     * Method to change privacy preferences from settings screen
     * @param checkPrivacy1
     * @param checkPrivacy2
     * @param checkPrivacy3
     * @param checkCollection
     * @param callback
     */
    @Override
    public void updatePrivacySettings(final boolean checkPrivacy1, final boolean checkPrivacy2, final boolean checkPrivacy3, final boolean checkCollection, final TFCallback<Void> callback) {
        // for update privacy settings first call getUser
        getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>() {
            // Privacy flags are changed by read-modify-write: the fetched user is copied into an
            // update request so its other fields are sent back, and only the four flags are
            // replaced.
            @Override
            public void onSuccess(TFUser tfObject) {
                TFUpdateUser tfUpdateUser = new TFUpdateUser(tfObject);
                tfUpdateUser.setCheckPrivacy1(checkPrivacy1);
                tfUpdateUser.setCheckPrivacy2(checkPrivacy2);
                tfUpdateUser.setCheckPrivacy3(checkPrivacy3);
                tfUpdateUser.setCheckCollection(checkCollection);

                // The same callback is passed on, so the caller gets the result of updateUser,
                // including its cache clearing.
                updateUser(tfUpdateUser, callback);
            }

            @Override
            public void onFail(TFError tfError) {
                // Also reached with NO_SESSION_ERROR when there is no session, because getUser
                // checks that before any request.
                if (callback != null)
                    callback.onFail(tfError);
            }
        });

    }

    @Override
    public void registerNotification(String appToken, final TFCallback<Void> callback) {
        Promise<Void, TFCallException, Void> registerNotificationPromise = null;
        // The API version comes from the network manager, so it matches the version that manager
        // reports.
        String apiVersion = this.tfNetworkManager.getApiVersion();
        // The value sent as the OS version is Build.VERSION.RELEASE; the platform name is always
        // the fixed string "Android".
        String osVersion = Build.VERSION.RELEASE;
        // Constructor argument order: app token, API version, platform name, OS version.
        TFPushNotificationRequest tfPushNotificationRequest = new TFPushNotificationRequest(appToken, apiVersion, "Android", osVersion);
        // No session check is made; the outcome depends only on the remote service.
        registerNotificationPromise = this.tfPushNotificationService.register(tfPushNotificationRequest).promise();
        registerNotificationPromise
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void aVoid) {
                        if (callback != null) {
                            callback.onSuccess(aVoid);
                        }
                    }
                })
                .fail(new FailCallback<TFCallException>() {
                    @Override
                    public void onFail(TFCallException exception) {
                        TFLogger.e(TAG, "register push notification failed", null);
                        if (callback != null) {
                            callback.onFail(exception.getError());
                        }
                    }
                });
    }

    /**
     * Method for get the current push notification config
     * @param callback
     */
    @Override
    public void getNotificationSettings(final TFCallback<TFPushNotificationConfig> callback) {
        // Fetches the current push configuration; the result goes to the callback without local
        // caching.
        Promise<TFPushNotificationConfig, TFCallException, Void> configNotification = this.tfPushNotificationService.get().promise();
        configNotification.done(new DoneCallback<TFPushNotificationConfig>() {
            @Override
            public void onDone(TFPushNotificationConfig tfPushNotificationConfig) {
                if (callback != null) {
                    callback.onSuccess(tfPushNotificationConfig);
                }
            }
        }).fail(new FailCallback<TFCallException>() {
            @Override
            public void onFail(TFCallException exception) {
                TFLogger.e(TAG, "getNotificationSettings failed", null);
                if (callback != null) {
                    callback.onFail(exception.getError());
                }
            }
        });
    }

    /***
     * Method for update push notification config
     * @param tfPushNotificationConfig
     * @param callback
     */
    @Override
    public void setNotificationSettings(TFPushNotificationConfig tfPushNotificationConfig, final TFCallback<Void> callback) {
        // Sends the given configuration as is; no cache entries are cleared after the change.
        Promise<Void, TFCallException, Void> configNotification = this.tfPushNotificationService.configure(tfPushNotificationConfig).promise();

        configNotification.done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess(aVoid);
                }
            }
        }).fail(new FailCallback<TFCallException>() {
            @Override
            public void onFail(TFCallException exception) {
                TFLogger.e(TAG, "setNotificationSettings failed", null);
                if (callback != null) {
                    callback.onFail(exception.getError());
                }
            }
        });
    }

    @Override
    public void getInfoFlash(final TFCallback<TFFlashInfo> callback) {
        // Takes no arguments and makes no session check; the result is passed through without
        // change.
        Promise<TFFlashInfo, TFCallException, Void> infoFlashPromise = this.tfUserService.getFlashInfo().promise();
        infoFlashPromise.done(new DoneCallback<TFFlashInfo>() {
            @Override
            public void onDone(TFFlashInfo tfFlashInfo) {
                if (callback != null) {
                    callback.onSuccess(tfFlashInfo);
                }
            }
        }).fail(new FailCallback<TFCallException>() {
            @Override
            public void onFail(TFCallException exception) {
                TFLogger.e(TAG, "getInfoFlash failed", null);
                if (callback != null) {
                    callback.onFail(exception.getError());
                }
            }
        });
    }

    @Override
    public void getMember(ServiceRequestMode mode, final TFCallback<TFMemberInfo> callback){

        // Unlike getUser, no session check is made, so without a session the failure comes from
        // the user service and is converted with fromThrowable.
        this.userService.getMemberInfo(mode).done(new DoneCallback<TFMemberInfo>() {
            @Override
            public void onDone(final TFMemberInfo tfMemberInfo) {
                if (callback != null) {
                    callback.onSuccess(tfMemberInfo);
                }
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable exception) {
                TFLogger.e(TAG, "getMember failed", null);
                if (callback != null) {
                    callback.onFail(TFError.fromThrowable(exception));
                }
            }
        });

    }

    /**
     * Method for subscription to notification/marketing services
     * @param callback {@link it.norlarel.sdk.model.network.TFCallback}
     */
    @Override
    public void registerAdv(final TFCallback<Void> callback){

        // A new service object is built on each call with the core context and a listener that
        // gets this manager and the callback, so the listener decides when the callback fires.
        RegisterAdvertisingService registerAdvertisingService = new RegisterAdvertisingService(TFCore.getInstance().getContext(), new RegisterAdvListener(this, callback));
        // Runs the service with an empty argument array; no input is passed besides what the
        // constructor received.
        registerAdvertisingService.execute(new Void[0]);

    }

    /**
     * Get current User Logged status on TFT
     * @return {@link Observable<Boolean>}
     */
    @Override
    public Observable<Boolean> logged() {
        // Returns the network manager's observable without wrapping it, so subscribers see the
        // same logged state that logoff and the network manager change.
        return this.tfNetworkManager.getIsLoggedUser();
    }
}
