package it.norlarel.sdk.model.receipt;

import java.io.Serializable;

/**
 * One photo of a receipt, known by the URL it is downloaded from (TFReceiptManager.getReceiptPhoto).
 */
public class TFReceiptImage implements Serializable {

    protected String url;

    public String getUrl() {
        return url;
    }
}
