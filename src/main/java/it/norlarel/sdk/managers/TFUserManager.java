/*
 * Contract for the user account: login and logoff, registration, profile and member reads,
 * password, privacy and profile updates, and push notification settings. Every method except
 * logged delivers its outcome through a TFCallback, many of them as Void.
 */
package it.norlarel.sdk.managers;

import it.norlarel.sdk.internal.commons.Observable;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.user.TFChannelType;
import it.norlarel.sdk.model.user.TFFlashInfo;
import it.norlarel.sdk.model.user.TFMemberInfo;
import it.norlarel.sdk.model.user.TFPushNotificationConfig;
import it.norlarel.sdk.model.user.TFRegistration;
import it.norlarel.sdk.model.user.TFUpdatePassword;
import it.norlarel.sdk.model.user.TFUpdateUser;
import it.norlarel.sdk.model.user.TFUser;

public interface TFUserManager
{
    /**
     * The device token is passed as a plain string.
     */
    void registerNotification(final String gcmToken, final TFCallback<Void> callback);
    void registerAdv(final TFCallback<Void> callback);
    /**
     * The only member that returns a value, an Observable of the login state, instead of reporting
     * through a callback.
     */
    Observable<Boolean> logged();
    /**
     * The channel type travels with the credentials, and the result is a Boolean.
     */
    void authentication(final String username, final String password, final TFChannelType tfChannelType, final TFCallback<Boolean> callback);
    void logoff(final TFCallback<Boolean> callback);
    void getUser(final ServiceRequestMode mode, final TFCallback<TFUser> callback);
    void getMember(final ServiceRequestMode mode, final TFCallback<TFMemberInfo> callback);
    void resetPassword(final String email, final TFCallback<Void> callback);
    void updatePassword(final TFUpdatePassword update, final TFCallback<Void> callback);
    /**
     * All four privacy flags are required on each call.
     */
    void updatePrivacySettings(final boolean userProfiling, final boolean tracking, final boolean newsletter, final boolean thirdParty, final TFCallback<Void> callback);
    void updateUser(final TFUpdateUser update, final TFCallback<Void> callback);
    void registration(final TFRegistration registration, final TFCallback<Void> callback);
    void getInfoFlash(final TFCallback<TFFlashInfo> callback);
    void getNotificationSettings(final TFCallback<TFPushNotificationConfig> callback);
    void setNotificationSettings(final TFPushNotificationConfig notificationConfig, final TFCallback<Void> callback);
}
