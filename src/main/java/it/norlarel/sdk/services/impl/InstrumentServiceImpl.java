/*
 * Gives access to instruments through the service that the network manager supplies. The list is
 * cached under a fixed key, while updates are sent straight to the network.
 */
package it.norlarel.sdk.services.impl;

import it.norlarel.sdk.internal.commons.Subject;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.redeem.TFInstrument;
import it.norlarel.sdk.model.redeem.TFInstrumentRequest;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.network.services.TFInstrumentService;
import it.norlarel.sdk.services.InstrumentService;
import it.norlarel.sdk.utils.TFCacheKeys;

import java.util.List;

import org.jdeferred.DoneFilter;
import org.jdeferred.Promise;

public class InstrumentServiceImpl implements InstrumentService {

    private TFNetworkManagerImpl networkManager;
    private AsyncPersistenceCache cache;

    private TFInstrumentService instrumentService;

    private Subject<Boolean> instruments;

    public InstrumentServiceImpl(TFNetworkManagerImpl networkManager, AsyncPersistenceCache cache) {
        this.networkManager = networkManager;
        this.cache = cache;
        // The instrument service is taken from the network manager once, inside the constructor,
        // so that manager must already be able to supply it when this object is built.
        this.instrumentService = this.networkManager.getInstrumentService();
        this.instruments = new Subject<>(true);
    }

    @Override
    public Promise<List<TFInstrument>, Throwable, Void> list(ServiceRequestMode mode) {
        // The list goes through the cache under INSTRUMENT_LIST; the lambda defers the network
        // call until the cache runs it.
        return this.cache.caching(TFCacheKeys.INSTRUMENT_LIST.toString(), mode, () -> this.instrumentService.list().promise());
    }

    @Override
    public Promise<Boolean, Throwable, Void> update(List<TFInstrument> instruments) {
        // The instruments are wrapped in a request object and sent without going through the
        // cache. The filter turns the Void success into true, so the result never resolves to
        // false: a failure reaches the caller only through rejection.
        return this.instrumentService.update(new TFInstrumentRequest(instruments)).promise().then(new DoneFilter<Void, Boolean>() {
            @Override
            public Boolean filterDone(Void result) {
                return true;
            }
        });
    }
}
