/*
 * Lists photo capture outcomes, each with a fixed int code from 0 to 4 returned by getValue.
 */
package it.norlarel.sdk.model.receipt;

public enum TFReceiptPhotoStatus {
    CREATED (0),
    FAIL (1),
    CANCEL (2),
    CANCEL_SWITCH_MULTISHOT (3),
    CANCEL_SWITCH_PANO (4);

    private final int value;

    TFReceiptPhotoStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
