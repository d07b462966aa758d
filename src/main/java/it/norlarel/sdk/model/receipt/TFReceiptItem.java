package it.norlarel.sdk.model.receipt;

import java.io.Serializable;

/**
 * One entry of TFReceipt.items. The client reads none of its members, so it carries no fields;
 * any JSON object is accepted.
 */
public class TFReceiptItem implements Serializable {
}
