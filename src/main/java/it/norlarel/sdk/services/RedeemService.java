/*
 * Declares asynchronous redeem access: summary information, plus a list filtered by month and year
 * given as Strings.
 */
package it.norlarel.sdk.services;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.redeem.TFRedeem;
import it.norlarel.sdk.model.redeem.TFRedeemInfo;

import java.util.List;

import org.jdeferred.Promise;

public interface RedeemService {
    Promise<TFRedeemInfo, Throwable , Void> getRedeemInfo(ServiceRequestMode mode);
    Promise<List<TFRedeem>, Throwable , Void> list(ServiceRequestMode mode, String month, String year);
}
