/*
 * Holds whether the app is blocked and the TFError that goes with it; both values are set only by
 * the constructor and have no setters.
 */
package it.norlarel.sdk.model.utility;

import it.norlarel.sdk.model.network.TFError;

public class TFAppBlocked {

    private boolean isBlocked;
    private TFError tfError;

    public TFAppBlocked(boolean isBlocked, TFError tfError) {
        this.isBlocked = isBlocked;
        this.tfError = tfError;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public TFError getTFError() {
        return tfError;
    }
}
