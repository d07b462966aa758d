/*
 * Checked exception that carries only a message string.
 */
package it.norlarel.sdk.exception;

public class TFException extends Exception {

    public TFException(String message) {
        super(message);
    }

}
