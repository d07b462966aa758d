/*
 * Provides support tickets, both the full list and single tickets by ID, through the persistence
 * cache backed by the ticket network service. Each call hands the cache a key, the request mode
 * and a producer that starts the network request. The list has one fixed key, while each ticket ID
 * gets its own key.
 */
package it.norlarel.sdk.services.impl;

import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.support.TFTicket;
import it.norlarel.sdk.network.services.TFTicketService;
import it.norlarel.sdk.services.TicketService;
import it.norlarel.sdk.services.UserService;
import it.norlarel.sdk.utils.TFCacheKeys;

import java.util.List;

import org.jdeferred.DoneFilter;
import org.jdeferred.Promise;

public class TicketServiceImpl implements TicketService {
    private AsyncPersistenceCache cache;
    private TFTicketService ticketService;
    private UserService userService;

    public TicketServiceImpl(AsyncPersistenceCache cache,
                             TFTicketService ticketService,
                             UserService userService) {
        this.cache = cache;
        this.ticketService = ticketService;
        this.userService = userService;
    }

    @Override
    public Promise<List<TFTicket>, Throwable, Void> list(ServiceRequestMode mode) {
        return this.cache.caching(TFCacheKeys.TICKET_LIST.toString(), mode, () -> {
            return this.ticketService.list().promise();
        });
    }

    @Override
    public Promise<TFTicket, Throwable, Void> get(String id, ServiceRequestMode mode) {
        // The key is the TICKET_GET text followed by the ID, so ID "42" and ID "43" are cached as
        // separate entries.
        return this.cache.caching(TFCacheKeys.TICKET_GET.toString() + id, mode, () -> {
            return this.ticketService.get(id).promise().then(new DoneFilter<TFTicket, TFTicket>() {
                @Override
                public TFTicket filterDone(TFTicket result) {
                    // Returns the ticket unchanged, so the promise resolves with exactly what the
                    // network service returned.
                    return result;
                }
            });
        });
    }
}
