/*
 * Plain holder for one receipt's queue entry: an id, a creation date and two item counts, set and
 * read only through accessors. Unlike the other receipt models it has no Gson annotations and is
 * not Serializable. No check links totalItemsInQueue to totalItems, so any pair of ints is
 * accepted.
 */
package it.norlarel.sdk.model.receipt;

import java.util.Date;

@SuppressWarnings({"unused", "WeakerAccess"})
public class TFReceiptQueueItem {

    private String receiptId;
    private Date creationDate;
    private int totalItems;
    private int totalItemsInQueue;

    // creationDate prints through Date.toString, which uses the JVM's default time zone, and a
    // null date prints as null.
    @Override
    public String toString() {
        return "TFReceiptQueueItem{" +
                "receiptId='" + receiptId + '\'' +
                ", creationDate=" + creationDate +
                ", totalItems=" + totalItems +
                ", totalItemsInQueue=" + totalItemsInQueue +
                '}';
    }

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public int getTotalItemsInQueue() {
        return totalItemsInQueue;
    }

    public void setTotalItemsInQueue(int totalItemsInQueue) {
        this.totalItemsInQueue = totalItemsInQueue;
    }
}
