/*
 * API error as a code and message, filled by Gson from error JSON or taken from fixed fallbacks.
 */
package it.norlarel.sdk.model.network;

public class TFError {

    /**
     * Server codes checked by callers; the negative codes below are produced only on this side.
     */
    public static final int ERROR_CODE_NOT_LOGGED = 4010;
    public static final int ERROR_CODE_APP_BLOCKED = 5030;


    public static TFError SERVER_ERROR = new TFError(-600, "Errore del server, riprovare più tardi");
    public static TFError DEFAULT_ERROR = new TFError(-500, "Impossibile connettersi al server, verificare la connessione e riprovare più tardi");
    public static TFError NO_SESSION_ERROR = new TFError(ERROR_CODE_NOT_LOGGED, "Errore di autenticazione, effettuare la login");

    /**
     * Gson fills these by field name from the errorCode and errorMessage JSON keys.
     */
    public int errorCode;
    public String errorMessage;

    public TFError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String toString() {
        return  errorCode  + " : " + errorMessage;
    }

    public static TFError fromThrowable(Throwable t) {
        // A promise rejection from TFCallAdapter gives its carried error; any other throwable maps
        // to DEFAULT_ERROR.
        return t instanceof TFCallException ? ((TFCallException) t).getError() : DEFAULT_ERROR;
    }
}
