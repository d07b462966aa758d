/*
 * Lists causal entries by putting the network causal service behind the async persistence cache,
 * stored under a single fixed key. No filtering or sorting is applied.
 */
package it.norlarel.sdk.services.impl;

import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.support.TFCausal;
import it.norlarel.sdk.network.services.TFCausalService;
import it.norlarel.sdk.services.CausalService;
import it.norlarel.sdk.utils.TFCacheKeys;

import java.util.List;

import org.jdeferred.Promise;

public class CausalServiceImpl implements CausalService {

    private AsyncPersistenceCache cache;

    private TFCausalService causalService;

    public CausalServiceImpl(AsyncPersistenceCache cache, TFCausalService causalService) {
        this.cache = cache;
        this.causalService = causalService;
    }

    @Override
    public Promise<List<TFCausal>, Throwable, Void> list(final ServiceRequestMode mode) {
        // The network promise is handed to the cache as it is. The lambda means the request is
        // issued only if the cache runs it.
        return this.cache.caching(TFCacheKeys.CAUSAL_LIST.toString(), mode, () -> this.causalService.list().promise());
    }


}
