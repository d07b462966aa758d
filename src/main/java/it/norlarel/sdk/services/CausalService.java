/*
 * Declares one asynchronous operation that lists causal entries according to a request mode.
 */
package it.norlarel.sdk.services;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.support.TFCausal;

import java.util.List;

import org.jdeferred.Promise;

public interface CausalService {

    Promise<List<TFCausal>, Throwable, Void> list(ServiceRequestMode mode);
}
