/*
 * Serves user info and member info through the persistence cache, but only while the network
 * manager reports a logged-in session. When no one is logged in, both getters return an already
 * failed promise and touch neither the cache nor the network. When logged in, the user info
 * request uses the user ID that the network manager holds.
 */
package it.norlarel.sdk.services.impl;

import it.norlarel.sdk.internal.commons.Promises;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.user.TFMemberInfo;
import it.norlarel.sdk.model.user.TFUser;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.network.services.TFUserService;
import it.norlarel.sdk.services.UserService;
import it.norlarel.sdk.utils.TFCacheKeys;

import org.jdeferred.Promise;

public class UserServiceImpl implements UserService {
    private TFUserService userService;
    private AsyncPersistenceCache cache;
    private TFNetworkManagerImpl networkManager;

    public UserServiceImpl(TFNetworkManagerImpl networkManager, AsyncPersistenceCache cache) {
        this.userService = networkManager.getUserService();
        this.networkManager = networkManager;
        this.cache = cache;
    }

    @Override
    public Promise<TFUser, Throwable, Void> getUserInfo(ServiceRequestMode mode) {
        if (this.isLogged()) {
            return this.cache.caching(TFCacheKeys.USERINFO_GET.toString(), mode, () -> {
                // The user ID is read when the producer runs, not when getUserInfo is called.
                return this.userService.get(this.networkManager.getUserId()).promise();
            });
        }
        // The login check comes before the cache, so a logged-out caller gets this failure in
        // every mode, even one that could be served from cached data.
        return Promises.failed(new Exception("not logged"));
    }

    @Override
    public Promise<TFMemberInfo, Throwable, Void> getMemberInfo(ServiceRequestMode mode) {
        if (this.isLogged()) {
            return this.cache.caching(TFCacheKeys.MEMBERINFO_GET.toString(), mode, () -> {
                return this.userService.getMemberInfo().promise();
            });
        }
        return Promises.failed(new Exception("not logged"));
    }

    /**
     * Login state is held by the network manager and is checked again on each call.
     */
    private boolean isLogged() {
        return this.networkManager.isLogged();
    }
}
