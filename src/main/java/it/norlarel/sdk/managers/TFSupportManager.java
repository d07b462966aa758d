/*
 * Contract for support: listing causals and tickets, opening a ticket and adding a message to one.
 * Results come through TFCallback.
 */
package it.norlarel.sdk.managers;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.support.TFCausal;
import it.norlarel.sdk.model.support.TFTicket;
import it.norlarel.sdk.model.support.TFTicketResponse;

import java.util.List;

public interface TFSupportManager
{
    void getCausalList(final ServiceRequestMode mode, final TFCallback<List<TFCausal>> callback);
    void getTicketList(final ServiceRequestMode mode, final TFCallback<List<TFTicket>> callback);
    /**
     * A new ticket needs a causal id and a brand id, while updateTicket addresses an existing
     * ticket by ucr.
     */
    void openTicket(final String causalId, final String brandId, final String message, final TFCallback<TFTicketResponse> callback);
    void updateTicket(final String ucr, final String message, final TFCallback<TFTicketResponse> callback);
}
