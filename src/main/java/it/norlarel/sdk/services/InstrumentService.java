/*
 * Declares asynchronous access to instruments: a mode-driven list, and an update that resolves to
 * a Boolean outcome.
 */
package it.norlarel.sdk.services;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.redeem.TFInstrument;

import java.util.List;

import org.jdeferred.Promise;

public interface InstrumentService {

    Promise<List<TFInstrument>, Throwable, Void> list(ServiceRequestMode mode);
    Promise<Boolean, Throwable, Void> update(List<TFInstrument> instruments);
}
