package it.norlarel.sdk.managers.impl;

import com.annimon.stream.Optional;

import it.norlarel.sdk.aspect.TFTraceRequest;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.managers.TFSupportManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.support.TFCausal;
import it.norlarel.sdk.model.support.TFTicket;
import it.norlarel.sdk.model.support.TFTicketRequest;
import it.norlarel.sdk.model.support.TFTicketResponse;
import it.norlarel.sdk.model.user.TFUser;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.services.CausalService;
import it.norlarel.sdk.services.TicketService;
import it.norlarel.sdk.services.UserService;
import it.norlarel.sdk.services.impl.CausalServiceImpl;
import it.norlarel.sdk.services.impl.TicketServiceImpl;
import it.norlarel.sdk.services.impl.UserServiceImpl;
import it.norlarel.sdk.utils.TFCacheKeys;
import it.norlarel.sdk.utils.TFCacheUtils;
import it.norlarel.sdk.utils.TFLogger;

import java.util.Date;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * Implementation of the software support APIs.
 * These functions allow the user to manage tickets.
 * <br/>You need also to call {@link TFSupportManagerImpl#getCausalList(ServiceRequestMode, TFCallback)} to retrieve the list of possible causals.
 *
 */
public class TFSupportManagerImpl implements TFSupportManager
{
    static final String TAG = TFSupportManagerImpl.class.getSimpleName();

    TFNetworkManagerImpl networkManager;

    private UserService userService;
    private TicketService ticketService;
    private CausalService causalService;

    public TFSupportManagerImpl(TFNetworkManagerImpl networkManager, AsyncPersistenceCache cache)
    {
        TFLogger.i(TAG, "Init TFSupportManager");
        this.networkManager = networkManager;
        this.userService = new UserServiceImpl(networkManager, cache);
        // userService must be built before this line, because the ticket service receives it.
        this.ticketService = new TicketServiceImpl(cache, networkManager.getTicketService(), userService);
        this.causalService = new CausalServiceImpl(cache, networkManager.getCausalService());
    }

    /**
     * This function allows to retrieve the list of opened tickets.
     *
     * @param serviceRequestMode Indicate if retrieving of tickets has to be performed using cache or not
     * @param callback           The function to call to notify the operation completion
     */
    @Override
    @TFTraceRequest
    public void getTicketList(ServiceRequestMode serviceRequestMode, final TFCallback<List<TFTicket>> callback)
    {
        // The callback is optional. When it is null, both the result and the failure are dropped
        // without logging.
        this.ticketService.list(serviceRequestMode).done(result -> {
            if (callback != null)
            {
                TFLogger.i(TAG, "ticket list size: " + result.size());
                callback.onSuccess(result);
            }
        }).fail(e -> {
            if (callback != null)
            {
                TFLogger.e(TAG, "getNotifications failed", e);
                callback.onFail(TFError.fromThrowable(e));
            }
        });
    }

    /**
     * This function allows to retrieve the list of causals that can be used in order to open a ticket.
     *
     * @param serviceRequestMode Indicate if retrieving of causals has to be performed using cache or not
     * @param callback           The function to call to notify the operation completion
     */
    @Override
    @TFTraceRequest
    public void getCausalList(ServiceRequestMode serviceRequestMode, final TFCallback<List<TFCausal>> callback)
    {
        causalService.list(serviceRequestMode).done(result -> {
            if (callback != null)
            {
                TFLogger.i(TAG, "causal list size: " + result.size());
                callback.onSuccess(result);
            }
        }).fail(e -> {
            if (callback != null)
            {
                TFLogger.e(TAG, "getCausalList failed", e);
                callback.onFail(TFError.fromThrowable(e));
            }
        });
    }

    /**
     * Builds the request shared by open and update. Absent optionals leave their fields unset.
     * user must be non-null, since its id and description are read unconditionally.
     */
    final TFTicketRequest createRequest(Optional<String> id, Optional<String> idReceipt, Optional<String> idCausal, String text, TFUser user)
    {
        TFTicketRequest ticketRequest = new TFTicketRequest();
        idReceipt.executeIfPresent(remoteId -> ticketRequest.setIdReceipt(remoteId));
        // The id must be numeric text: Integer.parseInt throws NumberFormatException otherwise,
        // and it runs inside the promise callback rather than in the caller.
        id.executeIfPresent(remoteId -> ticketRequest.setId(Integer.parseInt(remoteId)));
        idCausal.executeIfPresent(remoteId -> ticketRequest.setIdCausal(remoteId));
        ticketRequest.setTextTicket(text);
        // The source is always the fixed "mobile" value.
        ticketRequest.setSource("mobile");
        ticketRequest.setUserId(user.getId());
        ticketRequest.setUserDescription(user.getUserDescription());
        ticketRequest.setUserMailReply(user.getUsername());
        return ticketRequest;
    }

    /**
     * Only the TICKET_LIST key is cleared. Causal and user caches are left untouched.
     */
    final Promise<Boolean, Throwable, Void> cleanTicketCache()
    {
        return TFCacheUtils.getInstance().clearCache(TFCacheKeys.TICKET_LIST.toString());
    }

    /**
     * This function allows the user to open a new ticket.
     *
     * @param idReceipt referred to the receipt id
     * @param idCausal  causal id (see {@link TFSupportManager#getCausalList(ServiceRequestMode, TFCallback)})
     * @param text      text inserted by the user
     * @param callback  The function to call to notify the operation completion
     */
    @Override
    @TFTraceRequest
    public void openTicket(String idReceipt, String idCausal, String text, final TFCallback<TFTicketResponse> callback)
    {
        // Try to get user info (from cache) in order to build the ticketRequest
        this.userService.getUserInfo(ServiceRequestMode.Normal).done(result -> {
            // No ticket id for a new ticket. ofNullable lets a null receipt or causal leave that
            // field unset instead of failing.
            TFTicketRequest request = createRequest(Optional.empty(), Optional.ofNullable(idReceipt), Optional.ofNullable(idCausal), text, result);
            // Enqueuing the ticketRequest to the server
            networkManager.getTicketService().open(request).enqueue(new TFCallback<TFTicketResponse>()
            {
                @Override
                public void onSuccess(TFTicketResponse result)
                {
                    // Clean ticket cache
                    cleanTicketCache().always((state, resolved, rejected) -> {
                        if(callback!=null) callback.onSuccess(result);
                    });
                }

                @Override
                public void onFail(TFError error)
                {
                    // The failure arrives as a TFError rather than a Throwable, so no throwable is
                    // passed to the logger.
                    TFLogger.e(TAG, "opneTicket failed", null);
                    if (callback != null) callback.onFail(error);
                }
            });
        }).fail(e -> {
            TFLogger.e(TAG, "openTicket failed when retrieving user data in cache", e);
            if (callback != null) callback.onFail(TFError.fromThrowable(e));
        });
    }

    /**
     * This function allows the user to update an existing ticket.
     *
     * @param idTicket TF support ticket id (see {@link TFSupportManager#getTicketList(ServiceRequestMode, TFCallback)})
     * @param text     text inserted by the user
     * @param callback The function to call to notify the operation completion
     */
    @Override
    @TFTraceRequest
    public void updateTicket(String idTicket, String text, final TFCallback<TFTicketResponse> callback)
    {
        // Try to get user info (from cache) in order to build the ticketRequest
        this.userService.getUserInfo(ServiceRequestMode.Normal).done(userInfo -> {
            // Try to get ticket info (from cache) in order to build the ticketRequest
            ticketService.get(idTicket, ServiceRequestMode.Normal).done(new DoneCallback<TFTicket>()
            {
                @Override
                public void onDone(TFTicket ticket)
                {
                    // The causal is copied from the first history entry, so an update keeps the
                    // causal the ticket was opened with; a null ticket or an empty or missing
                    // history leaves the causal unset.
                    String idCausal = ticket != null && ticket.getHistory() != null && ticket.getHistory().size() > 0 ? ticket.getHistory().get(0).getIdCausal() + "" : null;
                    TFTicketRequest request = createRequest(Optional.ofNullable(idTicket), Optional.empty(), Optional.ofNullable(idCausal), text, userInfo);
                    // Only updates carry a creation date, taken from the device clock at request
                    // time.
                    request.setDateCreation(new Date());
                    // Enqueuing the ticketRequest to the server
                    networkManager.getTicketService().update(request).enqueue(new TFCallback<TFTicketResponse>()
                    {
                        @Override
                        public void onSuccess(TFTicketResponse result)
                        {
                            // Clean ticket cache
                            cleanTicketCache().always((state, resolved, rejected) -> {
                                if(callback!=null) callback.onSuccess(result);
                            });
                        }

                        @Override
                        public void onFail(TFError error)
                        {
                            TFLogger.e(TAG, "updateTicket failed", null);
                            if (callback != null) callback.onFail(error);
                        }
                    });
                }
            }).fail(e -> {
                // Failing to read the ticket ends the call here, and no update request is sent.
                TFLogger.e(TAG, "updateTicket failed when retrieving ticket data in cache", e);
                if (callback != null) callback.onFail(TFError.fromThrowable(e));
            });
        }).fail(e -> {
            // The ticket is fetched only after user info resolves, so a user failure skips the
            // ticket lookup entirely.
            TFLogger.e(TAG, "updateTicket failed when retrieving user data in cache", e);
            if (callback != null) callback.onFail(TFError.fromThrowable(e));
        });
    }
}
