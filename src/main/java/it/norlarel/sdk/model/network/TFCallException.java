/*
 * Exception carrying a TFError, used to reject promises returned by TFCallAdapter.promise so that
 * failure handlers can read the API error.
 */
package it.norlarel.sdk.model.network;

public class TFCallException extends Exception {

    /**
     * Set by every constructor; the adapter never passes null, using SERVER_ERROR or DEFAULT_ERROR
     * as fallbacks.
     */
    private final TFError error;

    public TFCallException(TFError error) {
        this.error = error;
    }

    public TFCallException(TFError error, String message) {
        super(message);
        this.error = error;
    }

    public TFCallException(TFError error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public TFCallException(TFError error, Throwable cause) {
        super(cause);
        this.error = error;
    }

    public TFError getError() {
        return error;
    }
}
