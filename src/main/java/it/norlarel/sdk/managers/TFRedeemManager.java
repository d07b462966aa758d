/*
 * Contract for redeem operations: listing redeems, reading redeem info, keeping the list of
 * instruments and creating a new redeem. Results come back through TFCallback.
 */
package it.norlarel.sdk.managers;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.redeem.TFInstrument;
import it.norlarel.sdk.model.redeem.TFRedeem;
import it.norlarel.sdk.model.redeem.TFRedeemInfo;
import it.norlarel.sdk.model.redeem.TFRedeemRequest;

import java.util.List;

public interface TFRedeemManager
{
    /**
     * initialRow and listSize are strings, as in the receipt list.
     */
    void getRedeemList(final ServiceRequestMode mode, final String initialRow, final String listSize, final TFCallback<List<TFRedeem>> callback);
    void getRedeemInfo(final ServiceRequestMode mode, final TFCallback<TFRedeemInfo> callback);
    void getInstrumentList(final ServiceRequestMode mode, final TFCallback<List<TFInstrument>> callback);
    /**
     * action selects which kind of change is made with the given instrument.
     */
    void updateInstrumentList(final TFInstrument instrument, final TFUpdateAction action, final TFCallback<Boolean> callback);
    void createNewRedeem(final TFRedeemRequest request, final TFCallback<Boolean> callback);
}
