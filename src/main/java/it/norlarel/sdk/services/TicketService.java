/*
 * Declares asynchronous ticket access: the full list under a request mode, or a single ticket
 * fetched by id.
 */
package it.norlarel.sdk.services;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.support.TFTicket;

import java.util.List;

import org.jdeferred.Promise;

public interface TicketService {

    Promise<List<TFTicket>, Throwable, Void> list(ServiceRequestMode mode);
    Promise<TFTicket, Throwable, Void> get(String ticketId, ServiceRequestMode mode);
}
