/*
 * Declares asynchronous reads of the current user's profile and member information, each driven by
 * a request mode.
 */
package it.norlarel.sdk.services;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.user.TFMemberInfo;
import it.norlarel.sdk.model.user.TFUser;

import org.jdeferred.Promise;

public interface UserService {
    Promise<TFUser, Throwable, Void> getUserInfo(ServiceRequestMode mode);
    Promise<TFMemberInfo, Throwable, Void> getMemberInfo(ServiceRequestMode mode);
}
